package dorriria.build.site.spider;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Absolute http(s) links are only checked, never crawled. All other links, including relative
 * ones, are followed.
 */
public class DefaultController implements ISpiderController
{
  public final Set<String> ignoreHosts = new HashSet<String>();
  private final boolean onLine;

  public DefaultController(boolean online)
  {
    this.onLine = online;
  }
  @Override
  public Spider.Action onUrl(URL base, String href, URL url)
  {
    if(href.startsWith("http://") || href.startsWith("https://")) {
      if(!this.onLine)
        return Spider.Action.ignore;
      String host = url.getHost();
      if(host != null && this.ignoreHosts.contains(host))
        return Spider.Action.ignore;
      return Spider.Action.check;
    } else {
      return Spider.Action.follow;
    }
  }
}
