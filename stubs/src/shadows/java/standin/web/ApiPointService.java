// Stands in for the vendor's web API access points (api.example, apiN.example): ping answers and the server logo CDN.
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One access point host. HEAD or GET "/" answers 200 with {@code X-Service} naming the API, which the point scanner
 * checks; GET /cdn/mobile/logos/&lt;first letter&gt;/&lt;name&gt;[_64].png answers the logo file from the data
 * (logos/), 404 when there is none. The hosts that answer are listed in points.json.
 */
public final class ApiPointService implements Service {
    static final String SERVICE_NAME = "MQL5 API";
    static final String LOGOS = "/cdn/mobile/logos/";

    /** The access point hosts of the data file. */
    public static List<String> hosts() throws IOException {
        try {
            JSONArray points = new JSONObject(BrokerCatalog.readResource("points.json")).getJSONArray("points");
            List<String> out = new ArrayList<>();
            for (int i = 0; i < points.length(); i++) out.add(points.getString(i));
            return out;
        } catch (JSONException e) {
            throw new IOException("points.json: " + e.getMessage(), e);
        }
    }

    @Override
    public Response handle(Request request) throws IOException {
        String method = request.method();
        if (!"GET".equals(method) && !"HEAD".equals(method)) return Response.methodNotAllowed();
        String path = request.path();
        if ("/".equals(path)) {
            return Response.text("").header("X-Service", SERVICE_NAME);
        }
        if (path.startsWith(LOGOS)) {
            return logo(path.substring(LOGOS.length()));
        }
        return Response.notFound();
    }

    private Response logo(String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash != 1 || !rest.endsWith(".png")) return Response.notFound();
        String file = rest.substring(slash + 1);
        if (file.isEmpty() || file.contains("/") || file.contains("..") || file.charAt(0) != rest.charAt(0)) {
            return Response.notFound();
        }
        try (InputStream in = ApiPointService.class.getResourceAsStream("/standin/web/logos/" + file)) {
            if (in == null) return Response.notFound();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return new Response(200, "OK", out.toByteArray()).header("Content-Type", "image/png")
                .header("X-Service", SERVICE_NAME);
        }
    }
}
