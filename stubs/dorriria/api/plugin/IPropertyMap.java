package dorriria.api.plugin;

/**
 * Stand-in of the build tool's plug-in API, which is not available: the build's properties.
 */
public interface IPropertyMap
{
  boolean getBool(String name, boolean defaultValue);

  String getString(String name, String defaultValue);
}
