/*
 * Declares four flags from one factory bound to the measurement package's provider URI, three
 * boolean and one long, each with a default value, and reports its enabled state from a single one
 * of them.
 */
package unnamed;

public final class MeasurementFlags implements FeatureFlag {
    public static final Flag extendUserPropertySizeFlag;
    public static final Flag lastDeepLinkReferrerCampaignFlag;
    public static final Flag lastDeepLinkReferrerFlag;
    public static final Flag lastDeepLinkReferrerIdFlag;

    static {
        FlagFactory flagFactory = new FlagFactory(ProviderUri.forPackage("com.google.android.gms.measurement")).prepare();

        extendUserPropertySizeFlag = flagFactory.createBoolean(
                "measurement.sdk.collection.enable_extend_user_property_size",
                true
        );
        lastDeepLinkReferrerFlag = flagFactory.createBoolean(
                "measurement.sdk.collection.last_deep_link_referrer2",
                true
        );
        lastDeepLinkReferrerCampaignFlag = flagFactory.createBoolean(
                "measurement.sdk.collection.last_deep_link_referrer_campaign2",
                false
        );
        lastDeepLinkReferrerIdFlag = flagFactory.createLong(
                "measurement.id.sdk.collection.last_deep_link_referrer2",
                0L
        );
    }

    /**
     * Returns the campaign flag's current value, whose default is false; the other three flags do
     * not affect this result.
     */
    @Override
    public final boolean isEnabled() {
        return (Boolean) lastDeepLinkReferrerCampaignFlag.get();
    }
}
