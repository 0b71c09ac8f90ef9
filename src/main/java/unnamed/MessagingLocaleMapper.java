package unnamed;

import java.util.Locale;

/**
 * Gives the language code that the chat web pages take for a locale.
 */
public interface MessagingLocaleMapper {
    /**
     * Returns the language code the chat pages take for this locale.
     */
    String localeName(Locale locale);
}
