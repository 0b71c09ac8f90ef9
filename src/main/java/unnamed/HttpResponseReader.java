package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class HttpResponseReader {

    /**
     * Collects the whole stream into memory until read returns -1. A zero return never happens
     * here because the buffer is non-empty.
     */
    private static String readFully(InputStreamReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        int charsRead;
        while ((charsRead = reader.read(buffer)) > 0) {
            sb.append(new String(buffer, 0, charsRead));
        }
        return sb.toString();
    }

    public static String readResponseBody(HttpURLConnection conn) throws IOException {
        try (InputStreamReader reader = openResponseReader(conn)) {
            return readFully(reader);
        }
    }

    /**
     * Any 2xx status reads the normal body; any other status reads the error stream as UTF-8.
     * getErrorStream may be null when there is no error body; that is read as an empty body.
     */
    private static InputStreamReader openResponseReader(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE) {
            return new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
        }
        InputStream error = conn.getErrorStream();
        if (error == null) {
            error = new ByteArrayInputStream(new byte[0]);
        }
        return new InputStreamReader(error, StandardCharsets.UTF_8);
    }
}
