// Stands in for the response side of an HTTP exchange with a web service: what the service answers.
package standin.web;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A service's answer: status code and message, headers, body. */
public final class Response {
    private final int code;
    private final String message;
    private final Map<String, List<String>> headers = new LinkedHashMap<>();
    private final byte[] body;

    public Response(int code, String message, byte[] body) {
        this.code = code;
        this.message = message;
        this.body = body == null ? new byte[0] : body;
    }

    public Response(int code, String message, String contentType, String body) {
        this(code, message, body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        if (contentType != null) header("Content-Type", contentType);
    }

    /** Adds a response header (kept in order; a name may repeat). Returns this. */
    public Response header(String name, String value) {
        headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        return this;
    }

    public int code() { return code; }
    public String message() { return message; }
    public byte[] body() { return body.clone(); }
    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

    public Map<String, List<String>> headers() {
        Map<String, List<String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
        return Collections.unmodifiableMap(copy);
    }

    public static Response json(String json) { return new Response(200, "OK", "application/json; charset=utf-8", json); }
    public static Response text(String text) { return new Response(200, "OK", "text/plain; charset=utf-8", text); }
    public static Response ok() { return text(""); }
    public static Response notFound() { return new Response(404, "Not Found", "text/plain; charset=utf-8", "Not Found"); }
    public static Response badRequest(String why) { return new Response(400, "Bad Request", "text/plain; charset=utf-8", why == null ? "" : why); }
    public static Response forbidden(String why) { return new Response(403, "Forbidden", "text/plain; charset=utf-8", why == null ? "" : why); }
    public static Response methodNotAllowed() { return new Response(405, "Method Not Allowed", "text/plain; charset=utf-8", "Method Not Allowed"); }
    public static Response status(int code, String message, String text) { return new Response(code, message, "text/plain; charset=utf-8", text); }
}
