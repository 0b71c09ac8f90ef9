package unnamed;

import java.util.Locale;

/**
 * Language codes as the web services and the news feed use them: ISO 639-1 codes for URLs, the
 * Windows primary language ids of the news feed, and the Windows ANSI codepage of the language.
 */
public final class LanguageCodeHelper {
    /** ISO 639-2 code, ISO 639-1 code, Windows primary language id, ANSI codepage. */
    private static final Object[][] LANGUAGES = {
            {"ara", "ar", 0x01, "1256"},
            {"bul", "bg", 0x02, "1251"},
            {"ces", "cs", 0x05, "1250"},
            {"dan", "da", 0x06, "1252"},
            {"deu", "de", 0x07, "1252"},
            {"ell", "el", 0x08, "1253"},
            {"eng", "en", 0x09, "1252"},
            {"spa", "es", 0x0A, "1252"},
            {"fin", "fi", 0x0B, "1252"},
            {"fra", "fr", 0x0C, "1252"},
            {"heb", "he", 0x0D, "1255"},
            {"hun", "hu", 0x0E, "1250"},
            {"ita", "it", 0x10, "1252"},
            {"jpn", "ja", 0x11, "932"},
            {"kor", "ko", 0x12, "949"},
            {"nld", "nl", 0x13, "1252"},
            {"nor", "no", 0x14, "1252"},
            {"pol", "pl", 0x15, "1250"},
            {"por", "pt", 0x16, "1252"},
            {"ron", "ro", 0x18, "1250"},
            {"rus", "ru", 0x19, "1251"},
            {"hrv", "hr", 0x1A, "1250"},
            {"slk", "sk", 0x1B, "1250"},
            {"swe", "sv", 0x1D, "1252"},
            {"tha", "th", 0x1E, "874"},
            {"tur", "tr", 0x1F, "1254"},
            {"ind", "id", 0x21, "1252"},
            {"ukr", "uk", 0x22, "1251"},
            {"slv", "sl", 0x24, "1250"},
            {"est", "et", 0x25, "1257"},
            {"lav", "lv", 0x26, "1257"},
            {"lit", "lt", 0x27, "1257"},
            {"fas", "fa", 0x29, "1256"},
            {"vie", "vi", 0x2A, "1258"},
            {"kaz", "kk", 0x3F, "1251"},
            {"msa", "ms", 0x3E, "1252"},
            {"hin", "hi", 0x39, "1252"},
            // Chinese stays last: ChatDetailsEditViewModel.findLanguageIndex takes it to be.
            {"zho", "zh", 0x04, "936"},
    };
    /**
     * Used by getLanguageId for an unknown code. getLocale(int) falls back to the device locale
     * instead.
     */
    private static final int LANG_ENGLISH = 0x09;

    private LanguageCodeHelper() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** The locale of a Windows primary language id; an unknown id gives the device locale. */
    public static Locale getLocale(int languageId) {
        for (Object[] language : LANGUAGES) {
            // Linear scan in which the first matching row wins, so row order matters only for
            // getLocales and for Chinese staying last.
            if ((Integer) language[2] == languageId) {
                return new Locale((String) language[1]);
            }
        }
        return Locale.getDefault();
    }

    /** The locales of every listed language, in the table's order. */
    public static Locale[] getLocales() {
        Locale[] locales = new Locale[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Indices match table rows, with Chinese at the last index.
            locales[i] = new Locale((String) LANGUAGES[i][1]);
        }
        return locales;
    }

    /** The ISO 639-1 code, "en" when the locale has none. */
    public static String getLanguageCode(Locale locale) {
        // A null locale or an empty language both give "en".
        String code = locale == null ? "" : locale.getLanguage();
        return code.isEmpty() ? "en" : code;
    }

    /**
     * The three-letter ISO 639-2 code; like Locale.getISO3Language it throws
     * MissingResourceException for a language without one.
     */
    public static String getLanguageName(Locale locale) {
        // A null locale throws NullPointerException here.
        return locale.getISO3Language();
    }

    /** The Windows primary language id of an ISO 639-2 code; English for an unknown one. */
    public static int getLanguageId(String iso3Language) {
        for (Object[] language : LANGUAGES) {
            // Exact, case-sensitive match on the lower-case three-letter column.
            if (language[0].equals(iso3Language)) {
                return (Integer) language[2];
            }
        }
        return LANG_ENGLISH;
    }

    /** The ANSI codepage of the device language, "1252" (Western) when not listed. */
    public static String getCodepage() {
        String code = getLanguageCode(getLocale());
        // Java may report Hebrew by its legacy code "iw", while the table lists "he". Indonesian's
        // legacy "in" is not mapped but still falls through to 1252, its own codepage.
        if ("iw".equals(code)) {
            code = "he";
        }
        for (Object[] language : LANGUAGES) {
            if (language[1].equals(code)) {
                return (String) language[3];
            }
        }
        return "1252";
    }

    /** True when the first character with a strong direction is right-to-left. */
    public static boolean isRtl(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            byte direction = Character.getDirectionality(text.charAt(i));
            // Digits, spaces and punctuation are skipped, and the first strong character decides.
            // "123 שלום" gives true. Empty text gives false.
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                return false;
            }
        }
        return false;
    }

    /** A country given by its English name, as Locale.getDisplayCountry(Locale.ENGLISH) gives it. */
    public static boolean isValidCountry(String country) {
        if (country == null || country.trim().isEmpty()) {
            return false;
        }
        for (String iso : Locale.getISOCountries()) {
            // Exact match on the English display name: "Germany" passes, "germany" does not. Every
            // ISO country is tried on each call.
            if (new Locale("", iso).getDisplayCountry(Locale.ENGLISH).equals(country)) {
                return true;
            }
        }
        return false;
    }
}
