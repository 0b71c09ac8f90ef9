/*
 * A TrackedLink whose four UTM values go straight to the parent constructor.
 */
package unnamed;

public class PromoUrl extends TrackedLink {
    public PromoUrl(String utmSource, String utmMedium, String utmCampaign, String utmTerm) {
        super(utmSource, utmMedium, utmCampaign, utmTerm);
    }
}
