/*
 * Opens a URL in a browser using one of six mechanisms selected by the static selector, which
 * defaults to the desktop's default browser. The selector is shared by all callers. Failures are
 * logged instead of being thrown, so a caller cannot tell whether a page opened.
 */
package support;

import com.Ostermiller.util.Browser;

import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.apache.log4j.Logger;

public class BrowserSelect {
  private static final long serialVersionUID = 1L;
  // how to open a link: 0=BrowserLauncher, 1=Browser in new window, 2=Browser,
  // 3=rundll32 url.dll, 4=jnlp, 5=default desktop
  static int selector = 5;
  static Logger logger = Logger.getLogger(BrowserSelect.class);

  public static int getSelector() {
    return selector;
  }

  public static void setSelector(int selector) {
    BrowserSelect.selector = selector;
  }

  public static void launchBrowser(final String url) {
    // A null URL is only logged and ignored, so no mechanism is ever invoked with it.
    if (url == null) {
      logger.debug("Invalid url: it cannot be null: " + url);
      return;
    }
    try {
      switch (selector) {
        case 0:
          BrowserLauncher.openURL(url);
          break;
        case 1:
          Browser.init();
          Browser.displayURLinNew(url);
          break;
        case 2:
          Browser.init();
          Browser.displayURL(url);
          break;
        case 3:
          Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
          break;
        case 4:
          // The boolean returned by webstartShowURL is discarded here, so an unavailable Web Start
          // service is not reported.
          webstartShowURL(new URL(url));
          break;
        case 5:
          Desktop.getDesktop().browse(new URI(url));
          break;
        // Any selector outside 0 to 5 falls back to the same launcher that case 0 uses.
        default:
          BrowserLauncher.openURL(url);
          break;
      }
    } catch (Exception e) {
      logger.error("Cannot follow link to: " + url + ": " + e);
      logger.error("Problem in launching default browser: select: " + selector);
    }
  }

  /*
   * Shows the URL through the Java Web Start BasicService; returns false when that service
   * is unavailable.
   */
  public static boolean webstartShowURL(URL url) {
    try {
      BasicService service = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
      return service.showDocument(url);
    } catch (UnavailableServiceException e) {
      return false; // Service is not supported
    }
  }
}
