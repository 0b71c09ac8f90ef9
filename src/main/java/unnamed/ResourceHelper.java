package unnamed;

import java.util.Locale;

/**
 * The device locale; the app keeps no language of its own, so the locale's language is used.
 */
public class ResourceHelper implements LocaleProvider {
    @Override
    public Locale getLocale() {
        // Read on each call, so a changed device locale is seen at once.
        return Locale.getDefault();
    }

    @Override
    public String getLanguage() {
        return null;
    }

    @Override
    public Locale[] getLocales() {
        // The offered locales come from LanguageCodeHelper, not from the device.
        return LanguageCodeHelper.getLocales();
    }

    /** In English, as the chat screens show language names. */
    @Override
    public String getDisplayName(Locale locale) {
        return locale.getDisplayName(Locale.ENGLISH);
    }
}
