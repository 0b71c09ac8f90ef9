/*
 * Two consent kinds, each holding its string value; VALUES lists both in declaration order.
 */
package unnamed;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    public static final ConsentType[] VALUES = {AD_STORAGE, ANALYTICS_STORAGE};

    public final String value;

    ConsentType(String value) {
        this.value = value;
    }
}
