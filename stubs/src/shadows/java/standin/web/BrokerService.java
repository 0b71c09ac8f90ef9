// Stands in for the vendor's broker search service (updates.vendor.example): finds brokers by company or server name.
package standin.web;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST /public/mt4/network/mobile with the form {@code company=<keyword>&signature=<hex>}, where the signature is the
 * app's broker signature of {@code company=<keyword>&code=mt4}. Answers the matching brokers as signed JSON, or 404
 * when none matches.
 */
public final class BrokerService implements Service {
    public static final String HOST = "updates.vendor.example";
    static final String PATH = "/public/mt4/network/mobile";

    @Override
    public Response handle(Request request) throws IOException {
        if (!PATH.equals(request.path())) return Response.notFound();
        if (!"POST".equals(request.method())) return Response.methodNotAllowed();
        Map<String, String> form = request.form();
        String keyword = form.get("company");
        if (keyword == null || keyword.trim().isEmpty()) return Response.badRequest("company is required");
        if (!BrokerCatalog.signatureMatches("company=" + keyword + "&code=mt4", form.get("signature"))) {
            return Response.forbidden("wrong signature");
        }
        try {
            BrokerCatalog catalog = BrokerCatalog.get();
            List<JSONObject> found = catalog.search(keyword);
            if (found.isEmpty()) return Response.notFound();
            return BrokerCatalog.signed(catalog.answer(found, BrokerCatalog.CLIENT_ADDRESS));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
