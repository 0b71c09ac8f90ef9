/*
 * Maps a locale to its name through LanguageCodeHelper.getLanguageCode.
 */
package unnamed;

import java.util.Locale;

public class LocaleNameProvider implements MessagingLocaleMapper {
    @Override
    public String localeName(Locale locale) {
        return LanguageCodeHelper.getLanguageCode(locale);
    }
}
