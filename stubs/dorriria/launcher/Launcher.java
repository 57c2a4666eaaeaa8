/*
 * Turns the command line into a builder argument, with the first path as the "html" output and the
 * rest as "site" inputs, runs SiteBuilder once, and returns 0, 1 when it fails, or 2 for fewer
 * than two paths.
 */
package dorriria.launcher;

import dorriria.api.IBuilderArgument;
import dorriria.api.IDorriRia;
import dorriria.api.log.ILogger;
import dorriria.api.log.PrintLogger;
import dorriria.api.plugin.BuildPluginException;
import dorriria.api.plugin.IPropertyMap;
import dorriria.build.site.SiteBuilder;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the build tool that loads the plug-in: does the host's part and no more.
 * Usage: [-v] [-Dname=value]... OUTPUT_DIR SITE_DIR...
 */
public class Launcher
{
  public static void main(String[] args) {
    int code = run(args, System.err);
    if (code != 0)
      System.exit(code);
  }

  public static int run(String[] args, PrintStream err) {
    boolean verbose = false;
    final Map<String, String> props = new HashMap<String, String>();
    final List<File> dirs = new ArrayList<File>();
    for(String a : args) {
      if (a.equals("-v")) {
        verbose = true;
      } else if (a.startsWith("-D")) {
        String[] kv = a.substring(2).split("=", 2);
        props.put(kv[0], kv.length > 1 ? kv[1] : "true");
      } else {
        dirs.add(new File(a));
      }
    }
    if (dirs.size() < 2) {
      err.println("Usage: [-v] [-Dname=value]... OUTPUT_DIR SITE_DIR...");
      return 2;
    }
    final File output = dirs.remove(0);
    final ILogger logger = new PrintLogger(err);
    final boolean isVerbose = verbose;
    IBuilderArgument arg = new IBuilderArgument() {
      public List<File> getInputDirs(String name) {
        return name.equals("site") ? dirs : new ArrayList<File>();
      }

      public File getOutputDir(String name) {
        return name.equals("html") ? output : null;
      }

      public IPropertyMap getPropertyMap() {
        return new IPropertyMap() {
          public boolean getBool(String name, boolean defaultValue) {
            return Boolean.parseBoolean(getString(name, String.valueOf(defaultValue)));
          }

          public String getString(String name, String defaultValue) {
            return props.containsKey(name) ? props.get(name) : defaultValue;
          }
        };
      }

      public ILogger getLogger() {
        return logger;
      }

      public IDorriRia getDorriRia() {
        return new IDorriRia() {
          public boolean isVerbose() {
            return isVerbose;
          }
        };
      }
    };
    try {
      new SiteBuilder().build(arg);
      return 0;
    } catch (BuildPluginException e) {
      err.println(e.getMessage());
      return 1;
    }
  }
}
