/*
 * Drives SiteBuilder end to end through Launcher.run, passing the output folder, one or more site
 * folders and -v or -D flags as command-line arguments, then checks the exit code, the captured
 * log text and the files written under out. Each test first lays out a site with site() and
 * write(): meta/ holds the template group, navigation and optional news, and root/ holds the pages
 * and files. It then calls build() and only afterwards inspects the output with read() and
 * exists(). Every test gets a fresh temporary folder, so out and exitCode carry no state from one
 * test to the next.
 */
package dorriria.build.site;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import dorriria.launcher.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds small sites through the launcher, as the host joins SiteBuilder, and reads the output.
 */
public class SiteBuilderTest
{
  /**
   * Templates that make output easy to compare: single_col prints the title, each navigation ref
   * followed by * on the selected one, the body block and a news marker. The tests show that
   * marker replaced by the newsfeed output when meta/news.xml exists and left as is when it does
   * not. The template "two" is only used when a page's meta.json names it.
   */
  static final String TEMPLATES = "group t;\n"
      + "single_col(page) ::= <<$page.meta.title$|$page.navigation:{$it.ref$$if(it.selected)$*$endif$;}$|$page.blocks.body$|<!--NEWS_SUMMARY-->\n>>\n"
      + "two(page) ::= <<two:$page.meta.title$|$page.meta.keywords$|$page.blocks.main$|$page.blocks.side$\n>>\n"
      + "news(news) ::= <<$news:{$it.title$$if(it.odd)$+$endif$;}$>>\n"
      + "newsfeed(news) ::= <<feed:$news:{$it.title$;}$>>\n";
  /**
   * Refs start with "/" and are rewritten relative to each page ("./" at the root, "../" one
   * folder down), while the absolute http ref passes through unchanged.
   */
  static final String NAVIGATION = "<navigation><link name='Home' ref='/index.html'/>"
      + "<link name='B' ref='/docs/b.html'/><link name='X' ref='http://x.org/'/></navigation>";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Output path below the temporary root; the folder does not exist until a build writes to it.
   */
  String out;
  /**
   * Set by every build(): 0 after success, 1 when SiteBuilder throws BuildPluginException, 2 for a
   * usage error.
   */
  int exitCode;

  @Before
  public void setUp() {
    out = new File(tmp.getRoot(), "out").getPath();
  }

  /**
   * Both meta files are required: failuresStopTheBuildWithAMessage shows that a missing one stops
   * the build.
   */
  File site(String name) throws IOException {
    File site = tmp.newFolder(name);
    write(site, "meta/template.stg", TEMPLATES);
    write(site, "meta/navigation.xml", NAVIGATION);
    return site;
  }

  static void write(File dir, String path, String text) throws IOException {
    File f = new File(dir, path);
    // Creates the missing folders so that nested paths such as root/docs/b.mediawiki can be
    // written in one call.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  String read(String path) throws IOException {
    return new String(Files.readAllBytes(new File(out, path).toPath()), StandardCharsets.UTF_8);
  }

  boolean exists(String path) {
    return new File(out, path).exists();
  }

  /** Runs the launcher and returns what its logger printed. */
  String build(String... args) throws IOException {
    // The stream flushes on every println, so everything the logger and Launcher printed is in log
    // by the time run returns.
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    exitCode = Launcher.run(args, new PrintStream(log, true, "UTF-8"));
    return log.toString("UTF-8");
  }

  String news(String... titles) {
    String xml = "<news>";
    // Titles go unescaped into single-quoted attributes, so a title must not contain a quote.
    // Every item gets the same date.
    for(String t : titles)
      xml += "<item date='2026-01-01' title='" + t + "'>text</item>";
    return xml + "</news>";
  }

  @Test
  public void wikiPagesRenderWithPrefixedAndSelectedNavigation() throws Exception {
    File site = site("site");
    write(site, "root/index.textile", "*bold*");
    write(site, "root/docs/b.mediawiki", "'''bold'''");
    write(site, "root/docs/c.confluence", "*bold*");
    write(site, "root/docs/d.tracwiki", "'''bold'''");
    write(site, "root/docs/e.twiki", "*bold*");
    build(out, site.getPath());
    assertEquals(0, exitCode);
    // The title comes from the file name, capitalised ("index" gives "Index"), and the selected
    // link is the one whose ref names the page itself.
    assertEquals("Index|./index.html*;./docs/b.html;http://x.org/;|<p><strong>bold</strong></p>|<!--NEWS_SUMMARY-->",
        read("index.html"));
    assertEquals("B|../index.html;../docs/b.html*;http://x.org/;|<p><b>bold</b></p>|<!--NEWS_SUMMARY-->",
        read("docs/b.html"));
    assertTrue(read("docs/c.html").contains("<strong>bold</strong>"));
    assertTrue(read("docs/d.html").contains("<b>bold</b>"));
    assertTrue(read("docs/e.html").contains("<b>bold</b>"));
    // Without meta/news.xml no news page is written.
    assertFalse("news.xml is optional", exists("news.html"));
  }

  @Test
  public void pageFolderBecomesOnePageWithBlocksAndChosenTemplate() throws Exception {
    File site = site("site");
    // The folder x.page becomes x.html. Its meta.json supplies title, keywords and template, and
    // each other file becomes the block named by its base name, rendered according to its suffix.
    write(site, "root/x.page/meta.json", "{\"title\": \"Ex\", \"keywords\": \"k\", \"template\": \"two\"}");
    write(site, "root/x.page/main.textile", "h2. Main");
    write(site, "root/x.page/side.inc", "<i>side</i>");
    // No template key here, so the page falls back to single_col.
    write(site, "root/docs/y.page/meta.json", "{\"title\": \"Why\"}");
    write(site, "root/docs/y.page/body.textile", "text");
    build(out, site.getPath());
    assertEquals("two:Ex|k|<h2 id=\"Main\">Main</h2>|<i>side</i>", read("x.html"));
    assertTrue(read("docs/y.html").startsWith("Why|../index.html;../docs/b.html;http://x.org/;|<p>text</p>|"));
    assertFalse(exists("x.page"));
  }

  @Test
  public void fragmentsPassAsIsOtherFilesAreCopiedAndSomeSkipped() throws Exception {
    File site = site("site");
    write(site, "root/frag.inc", "*not textile*");
    byte[] png = {(byte)0x89, 'P', 'N', 'G', 0, 1, 2};
    new File(site, "root/img").mkdirs();
    Files.write(new File(site, "root/img/logo.png").toPath(), png);
    write(site, "root/.hidden", "x");
    write(site, "root/t.stg", "x");
    // news.xml, .stg and dot files under root are neither rendered nor copied. The exact listing
    // below shows this, and it also shows that nothing else, not even index.html, is created.
    write(site, "root/news.xml", "x");
    build(out, site.getPath());
    assertEquals("Frag|./index.html;./docs/b.html;http://x.org/;|*not textile*|<!--NEWS_SUMMARY-->", read("frag.html"));
    assertArrayEquals(png, Files.readAllBytes(new File(out, "img/logo.png").toPath()));
    String[] written = new File(out).list();
    Arrays.sort(written);
    assertArrayEquals(new String[] {"frag.html", "img"}, written);
  }

  @Test
  public void newsPageAlternatesOddAndFeedFillsEveryPage() throws Exception {
    File site = site("site");
    write(site, "meta/news.xml", news("A", "B", "C"));
    write(site, "root/docs/p.textile", "p");
    build(out, site.getPath());
    // Items 1 and 3 (A, C) are marked odd. The feed replaces the news marker on this page too.
    assertEquals("News|./index.html;./docs/b.html;http://x.org/;|A+;B;C+;|feed:A;B;C;", read("news.html"));
    assertTrue(read("docs/p.html").endsWith("|feed:A;B;C;"));

    // Second build into the same out folder. Six items give a feed of only the first five.
    write(site, "meta/news.xml", news("A", "B", "C", "D", "E", "F"));
    build(out, site.getPath());
    assertTrue(read("docs/p.html").endsWith("|feed:A;B;C;D;E;"));
  }

  @Test
  public void severalSourcesShareMetaFromTheFirstThatHasItAndOneOutput() throws Exception {
    File first = tmp.newFolder("first");
    // This source has no navigation or news, so those come from the second source, while its own
    // template (marked "first:") wins over the second one's.
    write(first, "meta/template.stg", TEMPLATES.replace("<<$page.meta.title$|", "<<first:$page.meta.title$|"));
    write(first, "root/a.textile", "a");
    File second = site("second");
    write(second, "meta/news.xml", news("N"));
    write(second, "root/docs/b.textile", "b");
    build(out, first.getPath(), second.getPath());
    assertEquals("first:A|./index.html;./docs/b.html;http://x.org/;|<p>a</p>|feed:N;", read("a.html"));
    assertTrue(read("docs/b.html").startsWith("first:B|../index.html;../docs/b.html*;"));
    assertTrue(exists("news.html"));
  }

  @Test
  public void failuresStopTheBuildWithAMessage() throws Exception {
    File site = tmp.newFolder("site");
    write(site, "meta/navigation.xml", NAVIGATION);
    // The message is printed exactly, with nothing else logged, and the exit code is 1.
    assertEquals("Expected file: meta/template.stg\n", build(out, site.getPath()));
    assertEquals(1, exitCode);

    write(site, "meta/template.stg", TEMPLATES);
    new File(site, "meta/navigation.xml").delete();
    assertEquals("Expected file: meta/navigation.xml\n", build(out, site.getPath()));

    write(site, "meta/navigation.xml", NAVIGATION);
    write(site, "root/x.page/meta.json", "{\"title\": \"X\", \"template\": \"missing\"}");
    // A template name not in the group fails the build, and the message names it.
    assertTrue(build(out, site.getPath()).contains("missing"));
    assertEquals(1, exitCode);
  }

  @Test
  public void linkCheckReportsBadLinksUnderTheirPageOnly() throws Exception {
    File site = site("site");
    write(site, "meta/navigation.xml", "<navigation><link name='Home' ref='/index.html'/></navigation>");
    write(site, "root/index.textile", "\"good\":good.html \"sub\":sub/a.html \"gone\":missing.html \"odd\":foo:bar");
    write(site, "root/good.textile", "\"home\":index.html \"logo\":logo.png");
    write(site, "root/logo.png", "png");
    write(site, "root/sub/a.textile", "\"up\":../index.html \"gone\":../nope.html");
    // Bad links only give warnings: the build still succeeds.
    String log = build("-Dverify-links=true", out, site.getPath());
    assertEquals(0, exitCode);
    // Each heading is printed once and only above a page that has warnings, so good.html, whose
    // links reach an existing page and a copied file, gets none. Links resolve against the page's
    // own folder, which makes ../index.html good from sub/.
    assertEquals("--- [site]/index.html ---\n"
        + "[WARNING] Bad link: missing.html\n"
        + "[WARNING] Malformed URL: foo:bar\n"
        + "--- [site]/sub/a.html ---\n"
        + "[WARNING] Bad link: ../nope.html\n", log);

    // Counts the process's open file descriptors through Linux /proc, before and after a verbose
    // link check, to show that checking closes every file it opens.
    int open = new File("/proc/self/fd").list().length;
    assertTrue(build("-v", "-Dverify-links=true", out, site.getPath()).contains("    Adding: " + new File(out, "good.html").toURI()));
    assertEquals("files left open", open, new File("/proc/self/fd").list().length);
    // Without verify-links the log is empty.
    assertEquals("", build(out, site.getPath()));
  }

  @Test
  public void externalLinksAreCheckedOverHttpUnlessTheirHostIsIgnored() throws Exception {
    final AtomicInteger requests = new AtomicInteger();
    // Port 0 picks a free port. The handler answers 200 only for /ok and 404 otherwise, with no
    // body.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
        exchange.close();
      }
    });
    server.start();
    try {
      String base = "http://localhost:" + server.getAddress().getPort();
      File site = site("site");
      write(site, "meta/navigation.xml", "<navigation/>");
      write(site, "root/index.inc", "<a href='" + base + "/ok'>ok</a> <a href='" + base + "/gone'>gone</a>");
      assertEquals("--- [site]/index.html ---\n[WARNING] Bad link: " + base + "/gone\n",
          build("-Dverify-links=true", out, site.getPath()));
      // One request per external link.
      assertEquals(2, requests.get());

      // With localhost in the comma-separated ignore list no request is made, so the count stays
      // at 2.
      assertEquals("", build("-Dverify-links=true", "-Dignore-hosts=other.org,localhost", out, site.getPath()));
      assertEquals(2, requests.get());
    } finally {
      // Stops the server even when an assertion fails.
      server.stop(0);
    }
  }
}
