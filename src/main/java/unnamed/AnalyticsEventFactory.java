package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an event as the tracker gets it: a JSON object with a "name" and a "period" in milliseconds is sent at most
 * once a period; anything else, such as a plain event name, is sent every time.
 */
public class AnalyticsEventFactory {

    public static NamedParams create(String jsonEvent) {
        // Only text starting with "{" is parsed, and malformed JSON falls through to a plain
        // event.
        if (jsonEvent != null && jsonEvent.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(jsonEvent);
                long period = json.optLong("period", 0);
                // A positive period without a "name" field makes getString throw, so the whole
                // text is then sent as a plain event. For example, {"name":"X","period":60000} is
                // sent at most once a minute.
                if (period > 0) {
                    return new TimestampedName(json.getString("name"), period);
                }
                return new IgnoredEvent(json.optString("name", jsonEvent));
            } catch (JSONException ignored) {
            }
        }
        return new IgnoredEvent(jsonEvent);
    }
}
