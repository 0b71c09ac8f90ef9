/*
 * Serializable value object holding a title, a subtitle, visible and secure flags, a URI list and
 * a locale. All of them are set once in the constructor and exposed through getters.
 */
package unnamed;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizedUrlSpec
        implements Serializable {
    private final String title;
    private final String subtitle;
    private final boolean visible;
    private final boolean secure;
    private final List<URI> uris;
    private final Locale locale;

    public LocalizedUrlSpec(
            final String title,
            final String subtitle,
            final boolean visible, final boolean secure,
            final List<URI> list,
            final Locale locale) {
        this.title = title;
        this.subtitle = subtitle;
        this.visible = visible;
        this.secure = secure;
        // A null list is replaced by a new empty ArrayList, so getUris never returns null. A
        // non-null list is stored by reference, so later changes by the caller show through here.
        this.uris = (list == null) ? new ArrayList<URI>() : list;
        this.locale = locale;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public List<URI> getUris() {
        return this.uris;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isSecure() {
        return this.secure;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
