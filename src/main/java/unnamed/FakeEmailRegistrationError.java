/*
 * Analytics event for a fake-email registration. Its parameters record "domain" as the unit and
 * the given domain as the value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FakeEmailRegistrationError extends AnalyticsEvent {
    public FakeEmailRegistrationError(String domain) {
        super("Registration Fake Email", buildParams(domain));
    }

    private static Map<String, String> buildParams(String domain) {
        Map<String, String> result = new HashMap<>();
        result.put("unit", "domain");
        result.put("value", domain);
        return result;
    }
}
