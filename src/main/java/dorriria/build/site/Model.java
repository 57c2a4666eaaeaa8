/*
 * Holds the data one generated page is rendered from: its navigation links, output path, relative
 * path back to the site root, a meta map and a map of named HTML blocks. A template gets the Page
 * as its "page" attribute and reads these through the getters.
 */
package dorriria.build.site;

import dorriria.build.site.xml.NavigationXml;

import java.util.List;
import java.util.Map;

public class Model
{
  public static class Page {
    final List<NavigationXml.Link> navigation;
    private final String root;
    private final String path;
    private final Map meta;
    private final Map blocks;

    public Page(List<NavigationXml.Link> navigation, String path, String root, Map meta, Map blocks) {
      this.navigation = navigation;
      this.path = path;
      this.root = root;
      this.meta = meta;
      this.blocks = blocks;
    }

    public List<NavigationXml.Link> getNavigation() {
      return navigation;
    }

    public String getPath() {
      return path;
    }

    public String getRoot() {
      return root;
    }

    public Map getMeta() {
      return meta;
    }

    public Map getBlocks() {
      return blocks;
    }

    /**
     * Returns the meta value under "template" when present, else the given default; a value there
     * that is not a String fails the cast.
     */
    public String getTemplate(String defaultTemplate) {
      String r = (String)getMeta().get("template");
      if (r == null)
        return defaultTemplate;
      return r;
    }
  }
}
