// Stands in for the request side of an HTTP exchange with a web service: what the app sent.
package standin.web;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request as the app sent it: method, URL, headers and body. */
public final class Request {
    private final String method;
    private final URL url;
    private final Map<String, List<String>> headers;
    private final byte[] body;

    public Request(String method, URL url, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.url = url;
        Map<String, List<String>> copy = new LinkedHashMap<>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null) copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
            }
        }
        this.headers = Collections.unmodifiableMap(copy);
        this.body = body == null ? new byte[0] : body;
    }

    public String method() { return method; }
    public URL url() { return url; }
    public String host() { return url.getHost(); }
    /** The URL's path, "/" when empty. */
    public String path() { String p = url.getPath(); return p == null || p.isEmpty() ? "/" : p; }
    public Map<String, List<String>> headers() { return headers; }
    public byte[] body() { return body.clone(); }
    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

    /** First value of a request header, matched without regard to case; null when absent. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        }
        return null;
    }

    /** The body parsed as an application/x-www-form-urlencoded form (a=b&c=d), URL-decoded, in order. */
    public Map<String, String> form() { return parseForm(bodyText()); }

    /** The URL's query parsed like a form. */
    public Map<String, String> query() { return parseForm(url.getQuery()); }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return out;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(key), decode(value));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    @Override
    public String toString() {
        return method + " " + url + " (" + body.length + " bytes)";
    }
}
