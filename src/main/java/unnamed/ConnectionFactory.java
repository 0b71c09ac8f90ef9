package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens the HTTP connections of the app's web requests.
 */
public interface ConnectionFactory {
    HttpURLConnection open(String url) throws IOException;

    /** Null when the URL can't be opened or is not http(s); callers then skip the request. */
    static HttpURLConnection open(URL url) {
        try {
            URLConnection connection = url.openConnection();
            // Schemes other than http(s), such as file, give another connection type and so null.
            return connection instanceof HttpURLConnection ? (HttpURLConnection) connection : null;
        } catch (IOException e) {
            return null;
        }
    }
}
