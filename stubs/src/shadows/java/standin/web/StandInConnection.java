// Stands in for the platform's HTTP(S) connection to a web service host: sends the request to the host's stand-in service.
package standin.web;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * A connection to a ".example" host. It collects the request (method, properties, body) and, the first time the
 * response is asked for, hands it to the service registered for the host; everything after reads that answer.
 */
public class StandInConnection extends HttpsURLConnection {
    private final Map<String, List<String>> requestHeaders = new LinkedHashMap<>();
    private ByteArrayOutputStream body;
    private Response response;
    private IOException failure;
    private Map<String, List<String>> responseHeaders;

    public StandInConnection(URL url) {
        super(url);
    }

    // ---- request side ----

    @Override
    public void setRequestProperty(String key, String value) {
        // The platform refuses new properties once connect() has run; this stub refuses them only
        // after a body stream was taken or the answer was had.
        checkNotSent();
        if (key == null) throw new NullPointerException("key is null");
        String existing = findKey(requestHeaders, key);
        if (existing != null) requestHeaders.remove(existing);
        List<String> values = new ArrayList<>();
        values.add(value);
        requestHeaders.put(key, values);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        checkNotSent();
        if (key == null) throw new NullPointerException("key is null");
        String existing = findKey(requestHeaders, key);
        requestHeaders.computeIfAbsent(existing != null ? existing : key, k -> new ArrayList<>()).add(value);
    }

    @Override
    public String getRequestProperty(String key) {
        if (key == null) return null;
        String existing = findKey(requestHeaders, key);
        return existing == null || requestHeaders.get(existing).isEmpty() ? null : requestHeaders.get(existing).get(0);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        // The platform throws here once connect() has run; this stub throws only after the answer
        // was had.
        if (response != null) throw new IllegalStateException("Already connected");
        return copy(requestHeaders);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // Where the platform throws ProtocolException for a method change after connecting, this
        // stub throws IllegalStateException, and connect() alone does not block it.
        checkNotSent();
        super.setRequestMethod(method);
    }

    @Override
    public void connect() throws IOException {
        // Unlike the platform, nothing is opened here; the service is called only when the answer
        // is first asked for.
        connected = true;
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
        if (response != null) throw new ProtocolException("cannot write request body after response has been read");
        if (doOutput && "GET".equals(method)) method = "POST"; // as the platform does when output is on
        // doOutput is not checked, so unlike the platform a body stream is handed out for POST
        // even when doOutput is false.
        if ("GET".equals(method) || "HEAD".equals(method)) {
            throw new ProtocolException("method does not support a request body: " + method);
        }
        connected = true;
        if (body == null) body = new ByteArrayOutputStream();
        return body;
    }

    // ---- exchange ----

    /** Sends the request to the host's service once; later calls return the same answer. */
    private synchronized Response exchange() throws IOException {
        if (response != null) return response;
        if (failure != null) throw failure;
        connected = true;
        String host = url.getHost();
        Service service = WebServices.serviceFor(host);
        Response answer;
        try {
            if (service == null) throw new UnknownHostException(host);
            Request request = new Request(method, url, requestHeaders, body == null ? null : body.toByteArray());
            WebServices.record(request);
            answer = service.handle(request);
        } catch (IOException e) {
            failure = e;
            throw e;
        }
        if (answer == null) answer = Response.notFound();
        Map<String, List<String>> headers = new LinkedHashMap<>(answer.headers());
        if (findKey(headers, "Content-Length") == null) {
            headers.put("Content-Length", Collections.singletonList(String.valueOf(answer.body().length)));
        }
        if (findKey(headers, "Date") == null) {
            headers.put("Date", Collections.singletonList(httpDate(System.currentTimeMillis())));
        }
        responseHeaders = headers;
        responseCode = answer.code();
        responseMessage = answer.message();
        response = answer;
        return answer;
    }

    private static String httpDate(long millis) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(millis));
    }

    // ---- response side ----

    @Override
    public int getResponseCode() throws IOException {
        return exchange().code();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return exchange().message();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (!doInput) throw new ProtocolException("Cannot read from URLConnection if doInput=false (call setDoInput(true))");
        Response answer = exchange();
        if (answer.code() >= 400) {
            if (answer.code() == 404 || answer.code() == 410) throw new FileNotFoundException(url.toString());
            throw new IOException("Server returned HTTP response code: " + answer.code() + " for URL: " + url);
        }
        return new ByteArrayInputStream("HEAD".equals(method) ? new byte[0] : answer.body());
    }

    /** The body of an error answer (code >= 400) once the answer has been had; null otherwise. */
    @Override
    public InputStream getErrorStream() {
        Response answer = response;
        if (answer == null || answer.code() < 400) return null;
        return new ByteArrayInputStream(answer.body());
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        if (!answered()) return Collections.emptyMap();
        // Keys match without regard to case (as on the platform); the status line is under the null key.
        Map<String, List<String>> out = new java.util.TreeMap<>(
            java.util.Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        out.put(null, Collections.singletonList(statusLine()));
        out.putAll(responseHeaders);
        return Collections.unmodifiableMap(out);
    }

    @Override
    public String getHeaderField(String name) {
        if (!answered()) return null;
        if (name == null) return statusLine();
        String key = findKey(responseHeaders, name);
        if (key == null) return null;
        List<String> values = responseHeaders.get(key);
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /** Field 0 is the status line (its key is null), then the headers in order, one entry per value. */
    @Override
    public String getHeaderFieldKey(int n) {
        if (!answered() || n <= 0) return null;
        String[] entry = field(n);
        return entry == null ? null : entry[0];
    }

    @Override
    public String getHeaderField(int n) {
        if (!answered() || n < 0) return null;
        if (n == 0) return statusLine();
        String[] entry = field(n);
        return entry == null ? null : entry[1];
    }

    private String[] field(int n) {
        int i = 1;
        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            for (String v : e.getValue()) {
                if (i++ == n) return new String[] {e.getKey(), v};
            }
        }
        return null;
    }

    private boolean answered() {
        try {
            exchange();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String statusLine() {
        return "HTTP/1.1 " + response.code() + (response.message() == null ? "" : " " + response.message());
    }

    @Override
    public void disconnect() {
        // Only clears the flag; the cached answer stays readable.
        connected = false;
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    // ---- TLS facts (there is no TLS in the stand-in) ----

    @Override
    public String getCipherSuite() {
        if (response == null) throw new IllegalStateException("connection not yet open");
        // A fixed name, as no TLS is negotiated; the platform reports the suite agreed with the
        // server.
        return "TLS_AES_128_GCM_SHA256";
    }

    @Override
    public Certificate[] getLocalCertificates() {
        if (response == null) throw new IllegalStateException("connection not yet open");
        return null;
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        if (response == null) throw new IllegalStateException("connection not yet open");
        // Always throws, where the platform gives the server's certificate chain after a
        // handshake.
        throw new SSLPeerUnverifiedException("stand-in connection carries no certificates");
    }

    // ---- helpers ----

    private void checkNotSent() {
        if (response != null || body != null) throw new IllegalStateException("Already connected");
    }

    private static String findKey(Map<String, List<String>> map, String name) {
        for (String k : map.keySet()) {
            if (k != null && k.equalsIgnoreCase(name)) return k;
        }
        return null;
    }

    private static Map<String, List<String>> copy(Map<String, List<String>> map) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : map.entrySet()) out.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
        return Collections.unmodifiableMap(out);
    }
}
