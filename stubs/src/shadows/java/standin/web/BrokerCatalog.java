// Stands in for the broker registry behind the vendor's broker search and white-label services (data: brokers.json).
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.syronix.tools.BrokerSignature;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The brokers (registration record and trade servers) the services know, read from brokers.json, and the client
 * locations the services report back as "geo". Answers are built in the services' JSON form and signed with the
 * app's broker signature.
 */
final class BrokerCatalog {
    /** The stand-in is reached on this machine, so every client comes from the loopback address. */
    static final String CLIENT_ADDRESS = "127.0.0.1";

    private static BrokerCatalog instance;

    private final List<JSONObject> brokers = new ArrayList<>();
    private final List<JSONObject> clients = new ArrayList<>();

    private BrokerCatalog(JSONObject data) throws JSONException {
        JSONArray b = data.getJSONArray("brokers");
        for (int i = 0; i < b.length(); i++) brokers.add(b.getJSONObject(i));
        JSONArray c = data.optJSONArray("clients");
        if (c != null) for (int i = 0; i < c.length(); i++) clients.add(c.getJSONObject(i));
    }

    static synchronized BrokerCatalog get() throws IOException {
        if (instance == null) {
            try {
                instance = new BrokerCatalog(new JSONObject(readResource("brokers.json")));
            } catch (JSONException e) {
                throw new IOException("brokers.json: " + e.getMessage(), e);
            }
        }
        return instance;
    }

    static String readResource(String name) throws IOException {
        try (InputStream in = BrokerCatalog.class.getResourceAsStream("/standin/web/" + name)) {
            if (in == null) throw new IOException("missing data file standin/web/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Brokers whose company or one of whose server names contains the keyword (case-insensitive; "-", "_" and
     * spaces count as the same). An exact company match comes first, then an exact server match, then the rest in
     * data order.
     */
    List<JSONObject> search(String keyword) throws JSONException {
        String k = flat(keyword);
        List<JSONObject> exactCompany = new ArrayList<>();
        List<JSONObject> exactServer = new ArrayList<>();
        List<JSONObject> partial = new ArrayList<>();
        if (k.isEmpty()) return partial;
        for (JSONObject broker : brokers) {
            String company = flat(broker.optString("company"));
            boolean serverExact = false;
            boolean serverPartial = false;
            JSONArray servers = broker.optJSONArray("servers");
            for (int i = 0; servers != null && i < servers.length(); i++) {
                String name = flat(servers.getJSONObject(i).optString("name"));
                serverExact |= name.equals(k);
                serverPartial |= name.contains(k);
            }
            if (company.equals(k)) exactCompany.add(broker);
            else if (serverExact) exactServer.add(broker);
            else if (company.contains(k) || serverPartial) partial.add(broker);
        }
        List<JSONObject> out = new ArrayList<>(exactCompany);
        out.addAll(exactServer);
        out.addAll(partial);
        return out;
    }

    /**
     * For each broker carrying one of the named servers (names matched case-insensitively): a copy of the broker
     * holding just those servers.
     */
    List<JSONObject> labelsFor(Collection<String> serverNames) throws JSONException {
        List<String> wanted = new ArrayList<>();
        for (String s : serverNames) {
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty()) wanted.add(t);
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject broker : brokers) {
            JSONArray servers = broker.optJSONArray("servers");
            JSONArray picked = new JSONArray();
            for (int i = 0; servers != null && i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                if (wanted.contains(server.optString("name").toLowerCase(Locale.ROOT))) picked.put(server);
            }
            if (picked.length() > 0) {
                JSONObject copy = new JSONObject(broker.toString());
                copy.put("servers", picked);
                out.add(copy);
            }
        }
        return out;
    }

    /** Where the client at the given address is; null when the data does not place it. */
    JSONObject geo(String address) throws JSONException {
        for (JSONObject c : clients) {
            if (c.optString("ip").equals(address)) return new JSONObject(c.toString());
        }
        return null;
    }

    /** The services' answer: {"result": [brokers], "geo": {...}}. */
    String answer(List<JSONObject> result, String clientAddress) throws JSONException {
        JSONObject body = new JSONObject();
        JSONArray array = new JSONArray();
        for (JSONObject b : result) array.put(b);
        body.put("result", array);
        JSONObject geo = geo(clientAddress);
        if (geo != null) body.put("geo", geo);
        return body.toString();
    }

    /** A 200 JSON answer carrying the "Signature" header the app checks. */
    static Response signed(String json) {
        return Response.json(json).header("Signature", new BrokerSignature().signHex(json));
    }

    /** Whether the request signature is the app's signature of the given text. */
    static boolean signatureMatches(String text, String signature) {
        if (signature == null || signature.isEmpty()) return false;
        String expected = new BrokerSignature().signHex(text);
        return expected != null && expected.equalsIgnoreCase(signature);
    }

    private static String flat(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT).replace('-', ' ').replace('_', ' ');
    }
}
