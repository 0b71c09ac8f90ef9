/*
 * Callers chain addString and addInt to build the encoded body, optionally set the user agent with
 * withSettings, then call open, which posts the body and returns the connection for the caller to
 * read.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A form POST (application/x-www-form-urlencoded, UTF-8) to one of the app's web services, sent
 * with the app's user agent.
 */
public class HttpFormRequest {
    private static final int TIMEOUT_MS = 30000;
    private final String url;
    /**
     * Encoded fields joined by &: addString("a b", "x&y") then addInt("n", 5) gives a+b=x%26y&n=5.
     */
    private final StringBuilder body = new StringBuilder();
    private String userAgent;

    public HttpFormRequest(String url) {
        this.url = url;
    }

    public HttpFormRequest withSettings(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** A null value is sent as an empty field. */
    public HttpFormRequest addString(String name, String value) {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(encode(name)).append('=').append(encode(value != null ? value : ""));
        return this;
    }

    public HttpFormRequest addInt(String name, int value) {
        return addString(name, Integer.toString(value));
    }

    /**
     * Sends the form and returns the connection, from which the caller reads the answer.
     */
    public HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        // Fixed-length streaming sends the byte count as Content-Length up front instead of
        // buffering the body in the connection.
        connection.setFixedLengthStreamingMode(data.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(data);
        }
        // Closing the output stream ends the request body; the connection itself stays open for
        // the caller.
        return connection;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
