/*
 * Reports Spider findings through a logger. Malformed URLs, bad links and page errors go to the
 * error logger as warnings, while good links and e-mail addresses are dropped. Verbose messages go
 * to a sub-logger gated by a flag.
 */
package dorriria.build.site.spider;

import dorriria.api.log.ILogger;
import dorriria.api.log.ISwitch;

import java.net.URL;

public class DefaultSpiderListener implements ISpiderListener
{
  final String rootUrl;
  final ILogger error;
  final ILogger verbose;
  public DefaultSpiderListener(URL rootUrl, ILogger error, final boolean verbose)
  {
    // The anonymous switch captures the flag, so the sub-logger is on only when verbose was true.
    this(rootUrl, error, error.newSubLogger(new ISwitch() {
      public boolean isOn()
      {
        return verbose;
      }
    }));
  }
  public DefaultSpiderListener(URL rootUrl, ILogger error, ILogger verbose)
  {
    this.rootUrl = rootUrl + "";
    this.error = error;
    this.verbose = verbose;
  }
  @Override
  public void verboseMessage(String msg)
  {
    verbose.log("    " + msg);
  }

  @Override
  public void foundEmail(String email)
  {
  }

  @Override
  public void foundMalformedUrl(String href)
  {
    error.log("[WARNING] Malformed URL: " + href);
  }

  @Override
  public void foundBadLink(String href, String anchor, URL url)
  {
    error.log("[WARNING] Bad link: " + href);
  }
  
  @Override
  public void foundGoodLink(String href, String anchor, URL url)
  {
  }
  
  @Override
  public void pageStart(URL url)
  {
    String urlString = url + "";
    if(urlString.startsWith(rootUrl)) {
      urlString = "[site]/" + urlString.substring(rootUrl.length());
    }
    error.setProvisionalHeading("--- " + urlString + " ---");
  }
  @Override
  public void pageError(String msg)
  {
    error.log("[WARNING] Problem in page: " + msg);
  }
  @Override
  public void pageEnd()
  {
    error.setProvisionalHeading(null);
  }
}
