package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Reads the answers of the app's web services.
 */
public final class HttpResponses {
    private HttpResponses() {
    }

    /** The whole response body as UTF-8 text. */
    public static String readBody(HttpURLConnection connection) throws IOException {
        // For an error status, HttpURLConnection throws here instead of returning the body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Bytes are collected first so a multi-byte character split across reads decodes
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The "result" field of the JSON answer; empty when there is none.
     */
    public static String readResult(HttpURLConnection connection) throws IOException, JSONException {
        // A body that is not a JSON object throws JSONException.
        return new JSONObject(readBody(connection)).optString("result");
    }
}
