package dorriria.api.log;

/**
 * Stand-in of the build tool's plug-in API, which is not available: turns a sub-logger on or off.
 */
public interface ISwitch
{
  boolean isOn();
}
