/*
 * Holds a name and an item list that are built only through ConfigBundleBuilder. The builder
 * starts with an empty name and an empty list, and DEFAULT_INSTANCE is built from those defaults.
 * The getters carry ProtoField tags 1 for the name and 2 for the items.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ConfigBundle {
    private static final ConfigBundle DEFAULT_INSTANCE;

    static {
        ConfigBundle configBundle = new ConfigBundleBuilder().build();
        DEFAULT_INSTANCE = configBundle;
    }

    private final String name;
    private final List<ConfigItem> items;

    ConfigBundle(String name, List<ConfigItem> items) {
        this.name = name;
        this.items = items;
    }

    public static ConfigBundleBuilder newBuilder() {
        return new ConfigBundleBuilder();
    }

    @ProtoField(tag = 2)
    public List<ConfigItem> getItems() {
        return items;
    }

    @ProtoField(tag = 1)
    public String getName() {
        return name;
    }

    public static final class ConfigBundleBuilder {
        private String name = "";
        private List<ConfigItem> items = new ArrayList<>();

        ConfigBundleBuilder() {
        }

        public ConfigBundle build() {
            // The list is wrapped in an unmodifiable view rather than copied, so later changes to
            // a list given to setItems still show through the built bundle.
            return new ConfigBundle(name, Collections.unmodifiableList(items));
        }

        public ConfigBundleBuilder setItems(List<ConfigItem> items) {
            this.items = items;
            return this;
        }

        public ConfigBundleBuilder setName(String name) {
            this.name = name;
            return this;
        }
    }
}
