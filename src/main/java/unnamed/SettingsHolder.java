package unnamed;

/**
 * Holder of Settings
 */
public final class SettingsHolder {
    private final Options value;
    /**
     * An instance built with no value set, so getValue returns null.
     */
    private static final SettingsHolder DEFAULT = SettingsHolder.builder().build();

    SettingsHolder(Options value) {
        this.value = value;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Tag 1 labels this field for FieldTag.
     */
    @FieldTag(tag = 1)
    public Options getValue() {
        return value;
    }

    /**
     * Builds an instance of {@link SettingsHolder}
     */
    public static final class Builder {
        /**
         * Stays null unless setValue is called.
         */
        private Options value = null;

        Builder() {
        }

        /**
         * @return A new {@link SettingsHolder} built from the provided options
         */
        public SettingsHolder build() {
            return new SettingsHolder(value);
        }

        /**
         * @param value The options to hold
         * @return Current {@link Builder} instance
         */
        public Builder setValue(Options value) {
            this.value = value;
            return this;
        }
    }
}
