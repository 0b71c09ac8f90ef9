package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the accounts web API.
 */
public class ResponseParser {
    private final HttpClient httpClient;

    public ResponseParser(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Null for a null or non-JSON answer, so callers need only one null check.
     */
    private static JSONObject parse(String response) {
        if (response == null)
            return null;
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The profile in a sign-in answer, or null when the answer is not a JSON object. The token is
     * "" when the answer holds none.
     */
    public ChatUserInfo parseUserInfo(String response) {
        JSONObject object = parse(response);
        if (object == null)
            return null;
        ChatUserInfo info = new ChatUserInfo();
        info.token = object.optString("Token", "");
        // Absent profile fields stay null rather than empty, unlike the token.
        info.login = object.optString("Login", null);
        info.fullName = object.optString("FullName", null);
        info.phone = object.optString("Phone", null);
        info.email = object.optString("Email", null);
        return info;
    }

    /**
     * The value of a field, or the first entry when the field is a list (the form validation
     * errors take). Null when the field is absent.
     */
    public String getField(String response, String name) {
        JSONObject object = parse(response);
        // has() tells a field that is present apart from an absent one, which gives null.
        if (object == null || !object.has(name))
            return null;
        JSONArray array = object.optJSONArray(name);
        // A list gives its first entry, e.g. {"Email":["Invalid"]} gives "Invalid"; an empty list
        // gives null, like an absent field.
        if (array != null)
            return array.length() > 0 ? array.optString(0) : null;
        // Values that are not lists, such as numbers, come back as their text.
        return object.optString(name, null);
    }

    /**
     * The message the server adds for the user, or null.
     */
    public String parseMessage(String response) {
        return getField(response, "Message");
    }
}
