/*
 * A value object carried between screens by Java serialization. Each field keeps exactly what the
 * constructor received, except that a null link list becomes an empty one.
 */
package unnamed;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What the user entered for a new channel: title, description, whether comments are on, links,
 * the channel's public name and its language.
 */
public class SignedRequest implements Serializable {
    /**
     * A fixed serial version keeps earlier serialized forms readable. Changing it makes those
     * forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final boolean requireKey;
    private final List<URI> links;
    private final String accessKey;
    private final Locale role;

    public SignedRequest(String title, String description, boolean requireKey, List<URI> links, String accessKey,
                         Locale role) {
        this.title = title;
        this.description = description;
        this.requireKey = requireKey;
        // A null list becomes an empty one, so getLinks never returns null. A given list is kept
        // rather than copied, so later changes to it show through.
        this.links = links == null ? new ArrayList<URI>() : links;
        this.accessKey = accessKey;
        this.role = role;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the title as well, so the name and the title always match.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequireKey() {
        return requireKey;
    }

    public List<URI> getLinks() {
        return links;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public Locale getRole() {
        return role;
    }
}
