package dorriria.api.plugin;

import dorriria.api.IBuilderArgument;

/**
 * Stand-in of the build tool's plug-in API, which is not available: the base of a builder plug-in.
 */
public abstract class AbstractBuilder
{
  public abstract void build(IBuilderArgument arg) throws BuildPluginException;
}
