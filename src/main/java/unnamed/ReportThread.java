/*
 * Thread that sends one report ping. It builds a URL from a fixed base, adds every map entry as a
 * query parameter, and passes the resulting string to UrlPinger.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

final class ReportThread extends Thread {

  final Map params;

  ReportThread(AdReporter reporter, Map map) {
    params = map;
  }

  @Override
  public final void run() {
    Map params = this.params;
    Uri.Builder uriBuilder = Uri.parse("https"+"://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps").buildUpon();
    Set<String> paramKeys = params.keySet();
    for (String paramKey : paramKeys) {
      // Keys and values must be Strings; any other value throws ClassCastException on this thread,
      // and no ping is sent.
      uriBuilder.appendQueryParameter(paramKey, (String)params.get(paramKey));
    }
    UrlPinger.ping(uriBuilder.build().toString());
  }
}
