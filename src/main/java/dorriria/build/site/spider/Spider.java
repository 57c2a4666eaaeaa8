/*
 * Crawls pages from seed URLs, checking each link once and following the ones the controller
 * allows. addPage records a URLStatus per URL in pages, tests its existence by opening a
 * connection, and queues existing, unprocessed, followable URLs in waiting. begin drains waiting
 * through processURL, whose HTML callback passes every href or frame src back through handleLink
 * and addPage, so the queue grows as pages are read. Findings go to the listener.
 */
package dorriria.build.site.spider;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class Spider {
	/**
	 * follow means check and crawl, check means test existence only, and ignore means neither,
	 * with no report.
	 */
	enum Action {
		follow,
		check,
		ignore,
	}
	/**
	 * exists stays null until a check runs; calling exists() before then fails on unboxing.
	 */
	static class URLStatus {
		public final URL url;
		public Boolean exists;
		public boolean processed = false;
		URLStatus(URL url) {
			this.url = url;
		}
		public boolean checked() { return this.exists != null; }
		public boolean exists() { return this.exists; }
		public boolean processed() { return this.processed; }
	}
	/**
	 * Insertion order sets the crawl order, and the set keeps a URL from being queued twice.
	 */
	protected final Set<URL> waiting = new LinkedHashSet<URL>(3);
	protected final Map<URL, URLStatus> pages = new HashMap<URL, URLStatus>(3);
	protected final ISpiderListener listener;
	protected final ISpiderController controller;

	protected boolean cancel = false;

	public Spider(ISpiderListener listener, ISpiderController controller) {
		this.listener = listener;
		this.controller = controller;
	}

	/**
	 * Forgets all statuses, so later addPage calls check URLs again; the waiting queue is left as
	 * it is.
	 */
	public void clear() {
		this.pages.clear();
	}

	public void cancel() {
		this.cancel = true;
	}
	public URLStatus addPage(URL url) {
		return addPage(url, Action.follow);
	}
	/**
	 * Each URL is checked at most once. For HTTP, a code below 400 counts as existing, so 301
	 * passes and 404 fails. Other kinds of URL exist if their stream opens, and any IOException
	 * marks the URL missing. An ignore action on a new URL leaves it unchecked.
	 */
	public URLStatus addPage(URL url, Action action) {
		URLStatus r = this.pages.get(url);
		if(r == null) {
			r = new URLStatus(url);
			this.pages.put(url, r);
		}
		if(action != Action.ignore && !r.checked()) {
			try {
				URLConnection conn = url.openConnection();
				if(conn instanceof HttpURLConnection) {
					HttpURLConnection hconn = (HttpURLConnection)conn;
					int code = hconn.getResponseCode();
					r.exists = code < 400;
					hconn.disconnect();
				} else {
					conn.getInputStream().close();
					r.exists = true;
				}
			} catch (IOException e) {
				r.exists = false;
			}
		}
		if(action == Action.follow && r.exists() && !r.processed() && !this.waiting.contains(url)) {
			verbose("Adding: " + url);
			this.waiting.add(url);
		}
		return r;
	}
	public void processURL(URL url) {
		this.waiting.remove(url);
		URLStatus status = this.pages.get(url);
		// The page is marked processed before fetching, so links back to it found on its own page
		// do not queue it again.
		status.processed = true;
		try {
			this.listener.pageStart(url);
			final URLConnection connection = url.openConnection();
			String contentType = connection.getContentType();
			// Non-text content is skipped, while a missing content type is parsed as text.
			if ((contentType != null) && !contentType.toLowerCase().startsWith("text/")) {
				verbose("Skipping: Content Type = " + connection.getContentType());
				connection.getInputStream().close();
			} else {
				InputStream is = connection.getInputStream();
				Reader r = new InputStreamReader(is);
				try {
					// The anonymous subclass exists because getParser is protected in
					// HTMLEditorKit.
					final HTMLEditorKit.Parser parser = new HTMLEditorKit() {
						public HTMLEditorKit.Parser getParser() {
							return super.getParser();
						}
					}.getParser();
					// true tells the parser to ignore charset declarations in the page.
					parser.parse(r, new Parser(url), true);
				} finally {
					r.close();
				}
			}
		} catch (IOException e) {
			this.listener.pageError(e.getMessage());
		} finally {
			this.listener.pageEnd();
		}
	}
	/**
	 * Each pass works on a snapshot, because processURL removes from and addPage adds to waiting
	 * during the loop; the outer loop picks up URLs added meanwhile. cancel stops between pages,
	 * and begin resets it on entry.
	 */
	public void begin() {
		this.cancel = false;
		while (!this.waiting.isEmpty() && !this.cancel) {
			Object[] list = this.waiting.toArray();
			for (int i = 0; i < list.length && !this.cancel; i++) {
				processURL((URL)list[i]);
			}
		}
	}
	protected class Parser extends HTMLEditorKit.ParserCallback {
		protected URL base;
		public Parser(URL base) {
			this.base = base;
		}
		/**
		 * Takes href from any tag, or src from a frame tag. mailto links are matched
		 * case-insensitively, and the fragment is split off: "guide.html#setup" gives href
		 * "guide.html" and anchor "setup".
		 */
		public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			String href = (String)a.getAttribute(HTML.Attribute.HREF);
			if (href == null) {
				if (t == HTML.Tag.FRAME) {
					href = (String)a.getAttribute(HTML.Attribute.SRC);
				}
			}
			if (href == null) {
				return;
			}
			if (href.toLowerCase().startsWith("mailto:")) {
				Spider.this.listener.foundEmail(href);
			} else {
				int i = href.indexOf('#');
				String anchor = null;
				if (i != -1) {
					anchor = href.substring(i+1);
					href = href.substring(0, i);
				}
				handleLink(this.base, href, anchor);
			}
		}
		/**
		 * Start tags such as <a> carry the href, so they go through the same handling as simple
		 * tags.
		 */
		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			handleSimpleTag(t, a, pos);
		}
		/**
		 * Resolves href against the page URL, asks the controller for an action and records the
		 * status. Ignored links get no report, while a checked link answering 404 is reported as
		 * bad.
		 */
		protected void handleLink(URL base, String href, String anchor) {
			try {
				URL url = new URL(base, href); 
				Action action = Spider.this.controller.onUrl(base, href, url);
				final URLStatus status = Spider.this.addPage(url, action);
				if(action != Action.ignore) {
					if (!status.exists()) {
						Spider.this.listener.foundBadLink(href, anchor, url);
					} else {
						Spider.this.listener.foundGoodLink(href, anchor, url);
					}
				}
			} catch (MalformedURLException e) {
				Spider.this.listener.foundMalformedUrl(href);
			}
		}
	}
	public void verbose(String entry) {
		listener.verboseMessage(entry);
	}	
}
