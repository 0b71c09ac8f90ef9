package unnamed;

import android.text.TextUtils;

import java.util.Locale;

public class Initials {

    /**
     * Returns initials unchanged when index is past the end, and keeps a surrogate pair together.
     */
    private static String appendCharAt(final String text,
                                       String initials,
                                       int index) {
        if(index < text.length()) {
            char c = text.charAt(index);
            if (Character.isHighSurrogate(c)
                && index + 1 < text.length()) {
                // To handle Unicode supplementary character (U+10000..U+10FFFF) which
                // is a combination of a high surrogate and low surrogate char pair.
                initials += text.substring(index, index + 2);

            } else {
                initials += c;
            }
        }

        return initials;
    }

    /**
     * Returns text initials.
     *
     * @param text Text.
     *
     * @return Initials.
     */
    public static String getInitials(final String text) {
        String result;

        if(!TextUtils.isEmpty(text)) {
            // Name: One First Last
            result = appendCharAt(text, "", 0);
            // Only the first space counts. A leading space gives one initial, and a trailing space
            // adds nothing because pos + 1 is past the end; "ann lee" gives "AL".
            int pos = text.indexOf(' ');
            if(pos > 0) {
                result = appendCharAt(text, result, pos + 1);
            }

        } else {
            // Null or empty text
            result = "??";
        }

        // Locale.ROOT keeps upper-casing the same on every device locale.
        return result.toUpperCase(Locale.ROOT);
    }
}
