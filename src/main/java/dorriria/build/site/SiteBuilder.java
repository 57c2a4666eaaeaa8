/*
 * Build entry point: reads the "site" input dirs and the "html" output dir, then runs
 * SiteBuildRunner. When verify-links is set, it crawls the output from index.html with a Spider
 * and reports broken links, skipping hosts listed comma-separated in ignore-hosts. Failures other
 * than BuildPluginException are wrapped in one.
 */
package dorriria.build.site;

import dorriria.api.IBuilderArgument;
import dorriria.api.plugin.AbstractBuilder;
import dorriria.api.plugin.BuildPluginException;
import dorriria.api.plugin.IPropertyMap;
import dorriria.build.site.spider.DefaultController;
import dorriria.build.site.spider.DefaultSpiderListener;
import dorriria.build.site.spider.ISpiderListener;
import dorriria.build.site.spider.Spider;

import java.io.File;
import java.util.List;

public class SiteBuilder extends AbstractBuilder
{
  public void build(IBuilderArgument arg) throws BuildPluginException {
    try {
      List<File> sources = arg.getInputDirs("site");
      File outputRoot = arg.getOutputDir("html");
      IPropertyMap props = arg.getPropertyMap();
      new SiteBuildRunner(outputRoot, sources.toArray(new File[sources.size()])).run();
      if(props.getBool("verify-links", false)) {
        boolean verbose = arg.getDorriRia().isVerbose();
        String[] ignores = arg.getPropertyMap().getString("ignore-hosts","").split(",");
        // true puts the controller online, so absolute http and https links are checked rather
        // than ignored.
        DefaultController controller = new DefaultController(true);
        ISpiderListener listener = new DefaultSpiderListener(outputRoot.toURI().toURL(), arg.getLogger(), verbose);
        for(String i : ignores) {
          controller.ignoreHosts.add(i);
        }
        Spider spider = new Spider(listener, controller);
        spider.addPage(new File(outputRoot, "index.html").toURI().toURL());
        spider.begin();
      }
    } catch (BuildPluginException e) {
      throw e;
    } catch (Exception e) {
      throw new BuildPluginException(e);
    }
  }
}
