/*
 * Wraps HttpURLConnection for a GET that decodes a bitmap and for POSTs with optional extra
 * headers and a UTF-8 body. Both set 9-second connect and 3-second read timeouts and disable
 * caches. They add the User-Agent and Cookie from the providers only when these are non-empty.
 * Most failures return null instead of throwing; a malformed address still throws from
 * downloadBitmap, because its URL is built outside the try. postWithHeaders returns a connection
 * whose request has been sent but whose response is unread, and the caller must read it and
 * disconnect.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.syronix.channels.Publisher;

public class HttpClient {

    @NonNull
    private final UserAgentProvider agentProvider;
    @NonNull
    private final CookieProvider cookieProvider;

    public HttpClient(@NonNull UserAgentProvider agentProvider, @NonNull CookieProvider cookieProvider) {
        this.agentProvider = agentProvider;
        this.cookieProvider = cookieProvider;
    }

    @Nullable
    private HttpURLConnection openConnection(@Nullable URL url) {
        // Returns null for a null URL or when opening the connection throws.
        if (url == null) {
            return null;
        }
        try {
            return (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            return null;
        }
    }

    @NonNull
    public static String toAsciiString(@NonNull String utf) {
        // Characters outside ASCII are replaced by '?', so "café" becomes "caf?".
        byte[] bytes = utf.getBytes(StandardCharsets.US_ASCII);
        return new String(bytes);
    }

    @Nullable
    public Bitmap downloadBitmap(long timestamp, @NonNull String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = openConnection(url);
        if (connection == null) {
            return null;
        }

        try {
            int readTimeout = 3000;
            int connectTimeout = 9000;
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            String userAgent = agentProvider.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            String cookie = cookieProvider.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // decodeStream returns null when the data is not a decodable image, and that null is
            // returned as is.
            Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
            int x = 1;
            // After decoding, two 1020 notifications are published, and the second carries the
            // caller's timestamp.
            Publisher.publish(1020, 0, x, null);
            Publisher.publish(1020, 2, 0, timestamp);
            return bitmap;
        } catch (Exception e) {
        } finally {
            // The connection is closed on every path, after the bitmap has been fully decoded.
            connection.disconnect();
        }

        return null;
    }

    @Nullable
    public HttpURLConnection post(@NonNull String address, @Nullable String data) {
        return postWithHeaders(address, data, null);
    }

    @Nullable
    public HttpURLConnection postWithHeaders(@NonNull String address, @Nullable String data, @Nullable Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(address);
            connection = openConnection(url);
            if (connection == null) {
                return null;
            }
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(3000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            String userAgent = agentProvider.getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            String key;
            String value;
            // Entries with a null key or null value are skipped, and values are converted to ASCII
            // first. These are applied after User-Agent, so a "User-Agent" entry replaces the
            // provider's value.
            if (headers != null && headers.size() > 0) {
                Set<Map.Entry<String, String>> entries = headers.entrySet();
                Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    key = entry.getKey();
                    value = entry.getValue();
                    if (key != null) {
                        Object asciiValue;
                        if (value != null) {
                            asciiValue = toAsciiString(value);
                        } else {
                            asciiValue = null;
                        }
                        if (key != null && value != null) {
                            connection.setRequestProperty(key, (String) asciiValue);
                        }
                    }
                }
            }
            // Cookie is set after the custom headers, so it replaces any "Cookie" entry from the
            // map.
            String cookie = cookieProvider.getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                connection.setRequestProperty("Cookie", cookie);
            }
            // Writing the body sends the request; with null data nothing is written and the
            // connection is returned unsent.
            if (data != null) {
                OutputStream os = connection.getOutputStream();
                Charset utf8 = StandardCharsets.UTF_8;
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(os, utf8));
                bufferedWriter.write((String) data);
                bufferedWriter.flush();
                bufferedWriter.close();
                os.close();
            }
            return connection;
        } catch (IOException ioException) {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }
}
