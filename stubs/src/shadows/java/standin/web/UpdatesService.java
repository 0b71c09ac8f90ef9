// Stands in for the vendor's updates service (updates.example): white labels, install confirmation, crash log upload.
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * <li>POST /public/mt4/network/mobile, form {@code servers=<a,b,...>&signature=<hex>} (signature of
 * {@code servers=<a,b,...>&code=mt4}): the labels of the brokers carrying those servers, as signed JSON; 404 when
 * none is known.</li>
 * <li>GET /mobile/android/confirm: confirms the install named by the Cookie parameters ({@code tid=...;_fz_uniq=...;
 * utm_android_referrer=...}) and answers the servers preferred for its campaign (campaigns.json), the campaign, the
 * client's place and the install's confirmed uniq id.</li>
 * <li>POST /public/crashlogs/&lt;app&gt;/&lt;hash&gt;, multipart with a "file" part: keeps the crash dump.</li>
 * </ul>
 */
public final class UpdatesService implements Service {
    public static final String HOST = "updates.example";
    static final String LABELS_PATH = "/public/mt4/network/mobile";
    static final String CONFIRM_PATH = "/mobile/android/confirm";
    static final String CRASH_PREFIX = "/public/crashlogs/";

    /** One uploaded crash dump. */
    public static final class CrashLog {
        public final String app;
        public final String hash;
        public final String fileName;
        public final byte[] content;

        CrashLog(String app, String hash, String fileName, byte[] content) {
            this.app = app;
            this.hash = hash;
            this.fileName = fileName;
            this.content = content;
        }
    }

    private static final List<CrashLog> CRASH_LOGS = Collections.synchronizedList(new ArrayList<>());
    /** Install (device id, or build when there is none) -> its confirmed uniq id. */
    private static final Map<String, String> INSTALLS = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The crash dumps received so far, in order. */
    public static List<CrashLog> crashLogs() {
        synchronized (CRASH_LOGS) {
            return new ArrayList<>(CRASH_LOGS);
        }
    }

    /** The installs confirmed so far: install id -> uniq id. */
    public static Map<String, String> confirmedInstalls() {
        synchronized (INSTALLS) {
            return new LinkedHashMap<>(INSTALLS);
        }
    }

    @Override
    public Response handle(Request request) throws IOException {
        String path = request.path();
        try {
            if (LABELS_PATH.equals(path)) {
                return "POST".equals(request.method()) ? labels(request) : Response.methodNotAllowed();
            }
            if (CONFIRM_PATH.equals(path)) {
                return "GET".equals(request.method()) || "POST".equals(request.method()) ? confirm(request) : Response.methodNotAllowed();
            }
            if (path.startsWith(CRASH_PREFIX)) {
                return "POST".equals(request.method()) ? crashLog(request, path.substring(CRASH_PREFIX.length())) : Response.methodNotAllowed();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return Response.notFound();
    }

    // ---- white labels ----

    private Response labels(Request request) throws IOException, JSONException {
        Map<String, String> form = request.form();
        String servers = form.get("servers");
        if (servers == null) return Response.badRequest("servers is required");
        if (!BrokerCatalog.signatureMatches("servers=" + servers + "&code=mt4", form.get("signature"))) {
            return Response.forbidden("wrong signature");
        }
        BrokerCatalog catalog = BrokerCatalog.get();
        List<JSONObject> labels = catalog.labelsFor(Arrays.asList(servers.split(",")));
        if (labels.isEmpty()) return Response.notFound();
        return BrokerCatalog.signed(catalog.answer(labels, BrokerCatalog.CLIENT_ADDRESS));
    }

    // ---- install confirmation ----

    private Response confirm(Request request) throws IOException, JSONException {
        Map<String, String> params = cookieParams(request.header("Cookie"));
        String install = params.containsKey("tid") ? params.get("tid") : params.get("build");
        if (install == null || install.isEmpty()) return Response.badRequest("no install id");

        Map<String, String> referrer = Request.parseForm(percentDecode(params.get("utm_android_referrer")));
        String source = referrer.getOrDefault("utm_source", "");
        String campaign = referrer.getOrDefault("utm_campaign", "");

        JSONArray servers = CampaignDecodeService.servers(source, campaign);

        String uniq;
        synchronized (INSTALLS) {
            uniq = INSTALLS.get(install);
            if (uniq == null) {
                String sent = params.get("_fz_uniq");
                uniq = isUniq(sent) ? sent : newUniq();
                INSTALLS.put(install, uniq);
            }
        }

        JSONObject body = new JSONObject();
        body.put("servers", servers == null ? new JSONArray() : servers);
        body.put("utm_source", source);
        body.put("utm_campaign", campaign);
        JSONObject geo = BrokerCatalog.get().geo(BrokerCatalog.CLIENT_ADDRESS);
        if (geo != null) {
            JSONObject place = new JSONObject();
            place.put("country", geo.optString("country"));
            place.put("city", geo.optString("city"));
            body.put("geo", place);
        }
        body.put("utm_cookie", uniq);
        return Response.json(body.toString());
    }

    private static boolean isUniq(String s) {
        if (s == null || !s.matches("[0-9]{1,19}")) return false;
        try {
            return Long.parseLong(s) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String newUniq() {
        long v;
        do {
            v = RANDOM.nextLong() & Long.MAX_VALUE;
        } while (v == 0);
        return Long.toString(v);
    }

    /** The app's cookie parameters: "key=value" joined by ';', the whole header percent-encoded. */
    static Map<String, String> cookieParams(String header) {
        Map<String, String> out = new LinkedHashMap<>();
        if (header == null) return out;
        for (String part : percentDecode(header).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) out.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        return out;
    }

    /** Decodes %XX escapes (as UTF-8 bytes); '+' stays as it is. Null gives "". */
    static String percentDecode(String s) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(bytes[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        if (b >= '0' && b <= '9') return b - '0';
        if (b >= 'a' && b <= 'f') return b - 'a' + 10;
        if (b >= 'A' && b <= 'F') return b - 'A' + 10;
        return -1;
    }

    // ---- crash logs ----

    private Response crashLog(Request request, String rest) {
        String[] parts = rest.split("/");
        if (parts.length != 2 || parts[0].isEmpty() || parts[1].isEmpty()) return Response.notFound();
        Multipart.Part file = Multipart.find(request.header("Content-Type"), request.body(), "file");
        if (file == null || file.fileName == null) return Response.badRequest("no file part");
        CRASH_LOGS.add(new CrashLog(parts[0], parts[1], file.fileName, file.content));
        return Response.text("OK");
    }
}
