package dorriria.api;

import dorriria.api.log.ILogger;
import dorriria.api.plugin.IPropertyMap;

import java.io.File;
import java.util.List;

/**
 * Stand-in of the build tool's plug-in API, which is not available: what the host hands a builder.
 */
public interface IBuilderArgument
{
  List<File> getInputDirs(String name);

  File getOutputDir(String name);

  IPropertyMap getPropertyMap();

  ILogger getLogger();

  IDorriRia getDorriRia();
}
