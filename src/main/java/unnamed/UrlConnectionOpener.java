package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a connection with URL defaults. An http or https URL gives an HttpURLConnection, and any
 * other scheme fails the cast.
 */
class UrlConnectionOpener implements ConnectionFactory {
    @Override
    public HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
