package dorriria.api.plugin;

/**
 * Stand-in of the build tool's plug-in API, which is not available: a failed build.
 */
public class BuildPluginException extends Exception
{
  public BuildPluginException(String message) {
    super(message);
  }

  public BuildPluginException(Throwable cause) {
    super(cause);
  }
}
