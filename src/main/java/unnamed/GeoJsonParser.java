/*
 * Pulls single values out of JSON text with org.json. Each method catches JSONException, prints
 * its stack trace and returns null instead of the value.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses values out of JSON responses.
 */
public class GeoJsonParser {

    private final HttpClient store;

    public GeoJsonParser(HttpClient httpStore) {
        store = httpStore;
    }

    /**
     * Extracts a country code from a trace.
     */
    public String getCountryCode(String trace) {
        String countryCode;

        try {
            JSONObject the_obj = new JSONObject(trace);
            // getJSONObject and getString throw when the geo object or the country key is missing,
            // so either case lands in the catch and yields null.
            JSONObject the_obj2 = the_obj.getJSONObject("geo");
            countryCode = the_obj2.getString("country");
        } catch (JSONException e) {
            e.printStackTrace();
            countryCode = null;
        }

        return countryCode;
    }

    public UserInfo parseUser(String trace) {
        UserInfo user;

        try {
            JSONObject the_obj = new JSONObject(trace);
            JSONObject the_obj2 = the_obj.getJSONObject("user");
            user = new UserInfo(the_obj2);
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }

        return user;
    }

    public String getFirstString(String json, final String arrayName) {
        String userId;

        try {
            JSONObject theObj = new JSONObject(json);
            // optJSONArray returns null when the key is absent or its value is not an array, so
            // that case raises no exception and is handled by the else branch.
            JSONArray theArray = theObj.optJSONArray(arrayName);

            if (theArray != null) {
                // optString(0) gives an empty string for an empty array, and the check below turns
                // that into null, just as it does for an empty first element.
                userId = theArray.optString(0);
                if(TextUtils.isEmpty(userId))
                    userId = null;

            } else {
                userId = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            userId = null;
        }

        return userId;
    }

}
