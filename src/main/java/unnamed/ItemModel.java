package unnamed;

import java.util.Locale;
import java.util.Objects;

/**
 * A row of a language list: the title shown and the locale it stands for (null for "automatic").
 */
public class ItemModel {

    private final String title;
    private final Locale locale;

    public ItemModel(String title, Locale locale) {
        this.title = title;
        this.locale = locale;
    }

    /**
     * Rows standing for the same locale have the same id.
     */
    public int getId() {
        // Objects.hashCode(null) is 0, so the automatic row's id is 0. Distinct locales can share
        // a hash.
        return Objects.hashCode(locale);
    }

    public String getTitle() {
        return title;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        // Adapters that show toString() display the title.
        return title;
    }
}
