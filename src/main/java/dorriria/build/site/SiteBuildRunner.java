/*
 * Builds a static HTML site from one or more source directories into an output directory. run()
 * goes in a fixed order: load the template group, read the navigation list, render the optional
 * news page and its summary, then walk each source's root folder, turning markup files and .page
 * folders into pages and copying every other file. The earlier steps fill the shared fields
 * (templates, vars, navigation) that later ones read, so generateFile and newPageModel hit a null
 * field if called before init and processNavigation. SourcePath finds meta files by searching the
 * sources in the order given.
 */
package dorriria.build.site;

import dorriria.api.plugin.BuildPluginException;
import dorriria.build.site.xml.NavigationXml;
import dorriria.build.site.xml.NewsXml;
import dorriria.util.FileUtil;
import dorriria.util.IOUtil;
import dorriria.util.JSONUtil;
import dorriria.util.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.StringTemplateGroup;
import org.antlr.stringtemplate.language.DefaultTemplateLexer;
import org.eclipse.mylyn.wikitext.confluence.core.ConfluenceLanguage;
import org.eclipse.mylyn.wikitext.core.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.core.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.mediawiki.core.MediaWikiLanguage;
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage;
import org.eclipse.mylyn.wikitext.tracwiki.core.TracWikiLanguage;
import org.eclipse.mylyn.wikitext.twiki.core.TWikiLanguage;

public class SiteBuildRunner
{
  final SourcePath path;
  final File outDir;
  private StringTemplateGroup templates;
  private Map<String, String> vars;
  private List<NavigationXml.Link> navigation;

  public SiteBuildRunner(File outDir, File... sources) throws Exception {
    this.path = new SourcePath(sources);
    this.outDir = outDir;
  }

  /**
   * Replaces each marker of the form <!--NAME--> with the value stored under NAME. For example,
   * NEWS_SUMMARY, set in processNews, fills <!--NEWS_SUMMARY--> in that news page and every page
   * rendered after it. Markers with no entry in vars are left in the output.
   */
  private String insertVars(String html) {
    for(String name : vars.keySet()) {
      String value = vars.get(name);
      html = html.replace("<!--" + name + "-->", value);
    }
    return html;
  }

  /**
   * Picks the template named in the page's meta, falling back to single_col, and renders it with
   * the page model. It then applies insertVars and writes the result under outDir at the page's
   * path.
   */
  void generateFile(Model.Page model) throws IOException {
    log("Generating page", "->", model.getPath());
    String templateName = model.getTemplate("single_col");
    StringTemplate template = templates.getInstanceOf(templateName);
    template.setAttribute("page", model);
    String outHtml = insertVars(template + "");
    File out = new File(outDir, model.getPath());
    // Creates the output folders first, so a nested page such as /docs/intro.html has a directory
    // to be written into.
    out.getParentFile().mkdirs();
    IOUtil.stringToFile(outHtml, out);
  }

  /**
   * Builds a fresh copy of every navigation link for each page, so the shared prototypes keep
   * their original refs. Refs starting with "/" get the page's root prefixed: root ".." and ref
   * "/news.html" give "../news.html". A link is marked selected when its original ref equals the
   * page path, so "/news.html" is selected only on the news page.
   */
  Model.Page newPageModel(String root, Map meta, Map blocks, String path) {
    // The path must start with "/" to be comparable with absolute navigation refs; this is only
    // checked when assertions are enabled.
    assert(path.startsWith("/"));

    List<NavigationXml.Link> navigationSelected = new ArrayList<NavigationXml.Link>();
    for(NavigationXml.Link prototype : navigation) {
      String ref = prototype.ref;
      if (ref.startsWith("/"))
        ref = root + ref;
      NavigationXml.Link link = new NavigationXml.Link();
      link.ref = ref;
      link.name = prototype.name;
      link.selected = path.equals(prototype.ref);
      navigationSelected.add(link);
    }
    return new Model.Page(navigationSelected, path, root, meta, blocks);
  }

  public void run() throws Exception {
    init();
    processNavigation();
    processNews();
    generatePages();
  }

  /**
   * Loads template.stg from the first source that has it and closes the reader even if parsing
   * fails; an empty vars map is created here, so it must run before any rendering.
   */
  private void init() throws Exception {
    FileReader reader = new FileReader(path.expect("meta/template.stg"));
    try {
      templates = new StringTemplateGroup(reader, DefaultTemplateLexer.class);
    } finally {
      reader.close();
    }
    vars = new HashMap<String, String>();
  }

  private void processNavigation() throws Exception {
    File navFile = path.expect("meta/navigation.xml");
    log("Processing", "<-", "navigation.xml");
    // A missing navigation.xml stops the build, because expect throws BuildPluginException.
    navigation = NavigationXml.deserialize(navFile).items;
  }

  /**
   * News is optional; without news.xml no news page is written and NEWS_SUMMARY stays unset, so
   * its markers remain in the pages.
   */
  private void processNews() throws Exception {
    File newsFile = path.get("meta/news.xml");
    if (newsFile == null)
      return;

    log("Processing", "<-", "news.xml");
    NewsXml.News news = NewsXml.deserialize(newsFile);
    List<NewsXml.Item> newsModel = news.items;
    List<NewsXml.Item> feedModel = new ArrayList<NewsXml.Item>(5);
    // Index 0 gets odd = true, so the first, third and fifth items are flagged, for alternating
    // row styles.
    for(int i = 0; i < newsModel.size(); i++)
      newsModel.get(i).odd = (i % 2 == 0);
    // The feed holds the first five items, or all of them when there are fewer.
    for(int i = 0; i < 5 && i < newsModel.size(); i++) 
      feedModel.add(newsModel.get(i));

    {
      StringTemplate feedTemplate = templates.getInstanceOf("newsfeed");
      feedTemplate.setAttribute("news", feedModel);
      vars.put("NEWS_SUMMARY", feedTemplate + "");
    }
    {
      StringTemplate pageTemplate = templates.getInstanceOf("news");
      pageTemplate.setAttribute("news", newsModel);
      Map meta = new HashMap();
      meta.put("title", "News");
      meta.put("keywords", "");
      Map blocks = new HashMap();
      blocks.put("body", pageTemplate + "");
      // The news page sits at the top of the output, so its root is "." and absolute navigation
      // refs become "./...".
      Model.Page model = newPageModel(".", meta, blocks, "/news.html");
      generateFile(model);
    }
  }

  /**
   * Walks the "root" folder of each source in turn, rendering pages and copying other files into
   * outDir with the same relative path.
   */
  private void generatePages() throws Exception {
    for(final File topDir : path.sources) {
      final File rootDir = new File(topDir, "root");
      FileUtil.Traversal t = new FileUtil.Traversal() {
        // Files ending in .inc are taken as ready HTML; the known wiki suffixes are converted to
        // an HTML fragment. Any other suffix returns null, meaning the file is not a page.
        String file2html(File f) throws IOException {
          String suffix = FileUtil.fileSuffix(f);
          if ("inc".equals(suffix)) {
            return IOUtil.fileToString(f);
          }
          MarkupLanguage language = suffix2language(suffix);
          if (language != null) {
            String contents = IOUtil.fileToString(f);
            return parseToHtmlFragment(language, contents);
          } else
            return null;
        }

        // Every file in a .page folder that file2html accepts becomes a block keyed by its name
        // without suffix; for example, body.textile gives the block "body". meta.json itself gives
        // null and is not a block.
        Model.Page buildModelPageDir(File dir, String path) throws IOException {
          File metaFile = new File(dir, "meta.json");
          Map meta = JSONUtil.readMap(IOUtil.fileToString(metaFile));
          Map blocks = new HashMap();
          for(File f : dir.listFiles()) {
            String name = FileUtil.removeSuffix(f.getName());
            String html = file2html(f);
            if (html != null)
              blocks.put(name, html);
          }
          // The root path is taken from the folder's parent, because root/docs/guide.page is
          // written as /docs/guide.html beside it.
          String path2root = FileUtil.relativePath2Parent(dir.getParentFile(), rootDir);
          return newPageModel(path2root, meta, blocks, path);
        }

        // Maps root/about.textile to /about.html, with a title derived from the name "about" and
        // the converted text as the body block. It returns null for non-page files, which onFile
        // then copies unchanged.
        Model.Page buildModelFile(File f) throws IOException {
          String path = "/" + FileUtil.relativePath2Child(rootDir, f);
          path = FileUtil.replaceSuffix(path, "html");
          String html = file2html(f);
          if(html == null)
            return null;
          String name = FileUtil.removeSuffix(f.getName());
          Map meta = new HashMap();
          meta.put("title", StringUtil.capitiliseWord(name));
          meta.put("keywords", "");
          Map blocks = new HashMap();
          blocks.put("body", html);
          String path2root = FileUtil.relativePath2Parent(f.getParentFile(), rootDir);
          return newPageModel(path2root, meta, blocks, path);
        }

        @Override
        protected void onFile(File f) throws Exception {
          String fname = f.getName();
          if (fname.equals("news.xml"))
            return;
          if (fname.endsWith(".stg"))
            return;
          if (fname.startsWith("."))
            return;

          Model.Page model = buildModelFile(f);
          if (model != null) {
            generateFile(model);
          } else {
            String path = "/" + FileUtil.relativePath2Child(rootDir, f);
            File outFile = new File(outDir + path);
            log("Copying file", "->", path);
            FileUtil.copy(f, outFile);
          }
        }

        @Override
        protected boolean onDirectory(File d) throws Exception {
          String dname = d.getName();
          if (dname.endsWith(".page")) {
            String path = "/" + FileUtil.relativePath2Child(rootDir, d);
            path = FileUtil.replaceSuffix(path, "html");
            generateFile(buildModelPageDir(d, path));
            return false;
          }
          return super.onDirectory(d);
        }
      };
      t.traverse(rootDir);
    }
  }

  /**
   * Returns a new language instance per call, or null for a suffix that is not one of the five
   * wiki formats.
   */
  static MarkupLanguage suffix2language(String suffix) {
    if ("confluence".equals(suffix)) {
      return new ConfluenceLanguage();
    } else if ("mediawiki".equals(suffix)) {
      return new MediaWikiLanguage();
    } else if ("textile".equals(suffix)) {
      return new TextileLanguage();
    } else if ("tracwiki".equals(suffix)) {
      return new TracWikiLanguage();
    } else if ("twiki".equals(suffix)) {
      return new TWikiLanguage();
    } else
      return null;
  }

  /**
   * setEmitAsDocument(false) and the false passed to parse keep the output a bare fragment without
   * html or body tags, so it can be placed inside a template block.
   */
  public static String parseToHtmlFragment(MarkupLanguage language, String source) {
    MarkupParser parser = new MarkupParser(language);
    StringWriter out = new StringWriter();
    HtmlDocumentBuilder builder = new HtmlDocumentBuilder(out);
    builder.setEmitAsDocument(false);
    parser.setBuilder(builder);
    parser.parse(source, false);
    parser.setBuilder(null);
    return out.toString();
  }

  /**
   * Resolves a relative path against the sources in order, so a file in an earlier source wins.
   * get returns null when no source has the file; expect throws instead.
   */
  static class SourcePath
  {
    final File[] sources;

    SourcePath(File... sources) {
      this.sources = sources;
    }

    File get(String path) {
      for(File s : sources) {
        File f = new File(s, path);
        if (f.exists())
          return f;
      }
      return null;
    }

    File expect(String path) throws BuildPluginException {
      File r = get(path);
      if (r == null)
        throw new BuildPluginException("Expected file: " + path);
      return r;
    }
  }

  /**
   * Pads the step name to 20 columns so the arrows line up in the stderr log.
   */
  private static void log(String step, String arrow, String path) {
    System.err.println(StringUtil.rpad(20, step) + " " + arrow + " " + path);
  }
}
