/*
 * Lets a controller choose, for each resolved link, whether the Spider follows, checks or ignores
 * it.
 */
package dorriria.build.site.spider;

import java.net.URL;

public interface ISpiderController
{
  public Spider.Action onUrl(URL base, String href, URL url);
}
