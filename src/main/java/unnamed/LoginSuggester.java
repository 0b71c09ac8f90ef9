package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Suggests a chat login from an email address: its local part, lower-cased, keeping only the
 * characters a login may hold, at most 32 of them.
 */
public class LoginSuggester {
    private static final int MAX_LENGTH = 32;

    public String fromEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            // Null or empty input gives null; other input can still give an empty string.
            return null;
        }
        int at = email.indexOf('@');
        String local = (at < 0 ? email : email.substring(0, at)).toLowerCase(Locale.US);
        StringBuilder login = new StringBuilder();
        // The limit counts kept characters, not scanned ones.
        for (int i = 0; i < local.length() && login.length() < MAX_LENGTH; i++) {
            char c = local.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.') {
                login.append(c);
            }
        }
        return login.toString();
    }
}
