/*
 * Immutable holder of a name, an item list, a count, an icon URL, a subtitle and a version, all
 * set once in the constructor and read through getters.
 */
package unnamed;

import java.util.List;

public class ItemDescriptor {

    private final String name;
    /**
     * The list is stored as passed, so later changes made through the caller's reference show
     * through getItems.
     */
    private final List<String> items;
    /**
     * The count is stored on its own and is not derived from the size of the item list.
     */
    private final int count;
    private final String iconUrl;
    private final String subtitle;
    private final int version;

    public ItemDescriptor(String name, List<String> items, int count, String iconUrl, String subtitle, int version) {
        this.name = name;
        this.items = items;
        this.count = count;
        this.iconUrl = iconUrl;
        this.subtitle = subtitle;
        this.version = version;
    }

    public List<String> getItems() {
        return items;
    }

    public int getVersion() {
        return version;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

}
