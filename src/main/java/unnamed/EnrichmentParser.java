package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a push's "enrich" JSON object into a PushEnrichment; absent keys give null or 0.
 */
public class EnrichmentParser {

    /**
     * Returns null when the text is not a JSON object.
     */
    public PushEnrichment parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new PushEnrichment(
                    optString(object, "title"),
                    optString(object, "text"),
                    optString(object, "link"),
                    optString(object, "url"),
                    optString(object, "site_name"),
                    optString(object, "image"),
                    object.optInt("image_width", 0),
                    object.optInt("image_height", 0));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String optString(JSONObject object, String key) {
        // isNull is true both for an absent key and for JSON null, so both give null rather than
        // the text "null".
        return object.isNull(key) ? null : object.optString(key, null);
    }
}
