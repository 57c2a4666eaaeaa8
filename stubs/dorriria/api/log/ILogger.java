package dorriria.api.log;

/**
 * Stand-in of the build tool's plug-in API, which is not available: the host's logger.
 */
public interface ILogger
{
  void log(String msg);

  /**
   * The heading is printed once, before the first message logged while it is set. null clears it.
   */
  void setProvisionalHeading(String heading);

  /**
   * Returns a logger that writes through this one only while on is on.
   */
  ILogger newSubLogger(ISwitch on);
}
