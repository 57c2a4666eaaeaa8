package dorriria.api;

/**
 * Stand-in of the build tool's plug-in API, which is not available: the running host.
 */
public interface IDorriRia
{
  boolean isVerbose();
}
