// Stands in for the campaign-decode web service: turns an install referrer's query into its campaign and servers.
package standin.web;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET .../campaign/decode?&lt;install referrer query&gt;: answers, as a query, the referrer's source and campaign and
 * the servers preferred for that campaign (campaigns.json), {@code utm_source=..&utm_campaign=..&servers=a,b}.
 */
final class CampaignDecodeService implements Service {
    @Override
    public Response handle(Request request) throws IOException {
        if (!request.path().endsWith("/campaign/decode")) return Response.notFound();
        if (!"GET".equals(request.method())) return Response.methodNotAllowed();
        Map<String, String> referrer = request.query();
        String source = referrer.getOrDefault("utm_source", "");
        String campaign = referrer.getOrDefault("utm_campaign", "");
        try {
            JSONArray servers = servers(source, campaign);
            StringBuilder list = new StringBuilder();
            for (int i = 0; servers != null && i < servers.length(); i++) {
                if (i > 0) list.append(',');
                list.append(servers.getString(i));
            }
            return Response.text("utm_source=" + encode(source) + "&utm_campaign=" + encode(campaign) + "&servers=" + encode(list.toString()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The servers campaigns.json prefers for the campaign, else its default servers. */
    static JSONArray servers(String source, String campaign) throws IOException, JSONException {
        JSONObject data = new JSONObject(BrokerCatalog.readResource("campaigns.json"));
        JSONArray campaigns = data.optJSONArray("campaigns");
        for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
            JSONObject c = campaigns.getJSONObject(i);
            String cCampaign = c.optString("utm_campaign");
            if (!source.isEmpty() && source.equals(c.optString("utm_source")) && (cCampaign.isEmpty() || cCampaign.equals(campaign))) {
                return c.optJSONArray("servers");
            }
        }
        return data.optJSONArray("defaultServers");
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
