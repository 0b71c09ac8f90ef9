package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a registration error answer into the code the sign-in screens show: -4 login or account
 * taken, -5 e-mail taken, -6 e-mail invalid, 0 any other error.
 */
public class ErrorParser {
    public int parse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            JSONArray array;
            // UserName is checked first, so an answer with both errors gives -4.
            if ((array = object.optJSONArray("UserName")) != null && array.length() > 0)
                return -4;
            if ((array = object.optJSONArray("Email")) != null && array.length() > 0) {
                // Only the first e-mail message is compared, and it must match the English text
                // exactly. Any other message falls through to 0.
                String description = array.optString(0);
                if (description.equals("Entered email is already used."))
                    return -5;
                if (description.equals("Invalid email"))
                    return -6;
            }
        } catch (Exception ignored) {
            // not a JSON answer
        }
        return 0;
    }
}
