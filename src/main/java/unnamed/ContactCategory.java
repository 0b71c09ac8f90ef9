package unnamed;

/**
 * Categories of the contact form, in the order of its spinner; the value is what the support
 * service receives in the form's "Category" field.
 */
public enum ContactCategory {
    /**
     * The prompt row of the spinner sends an empty category.
     */
    SELECT_CATEGORY(""),
    BUG("Bug"),
    SUGGESTION("Suggestion"),
    TRADING_ACCOUNT("Trading account"),
    OTHER("Other");

    private final String value;

    ContactCategory(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
