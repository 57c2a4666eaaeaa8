/*
 * Callbacks the Spider makes while crawling: pageStart and pageEnd bracket each fetched page, with
 * link, e-mail, malformed-URL and error reports in between.
 */
package dorriria.build.site.spider;

import java.net.URL;

public interface ISpiderListener {
	
	public void verboseMessage(String msg);
	public void foundEmail(String email);
	public void foundMalformedUrl(String href);
	public void foundBadLink(String href, String anchor, URL url);
	public void foundGoodLink(String href, String anchor, URL url);
	public void pageStart(URL url);
	public void pageError(String msg);
	public void pageEnd();
}
