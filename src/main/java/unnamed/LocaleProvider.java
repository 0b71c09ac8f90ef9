package unnamed;

import java.util.Locale;

/**
 * The locale and language the chat web API answers in.
 */
public interface LocaleProvider {
    /**
     * The locale a null getLanguage falls back to.
     */
    Locale getLocale();

    /**
     * The language the user picked for the app, or null to follow the locale.
     */
    String getLanguage();

    /** The languages a chat can be set to. */
    Locale[] getLocales();

    /** The name a language is listed under. */
    String getDisplayName(Locale locale);
}
