package unnamed;

/**
 * The link preview that a push carries in its "enrich" field.
 */
public class PushEnrichment {
    /**
     * Fields are final and hold the values as given when built.
     */
    public final String title;
    public final String text;
    public final String link;
    public final String url;
    public final String siteName;
    /** The preview image, Base64 encoded, or null. */
    public final String imageData;
    /**
     * The size stated for the image in imageData; the image itself is not decoded here.
     */
    public final int imageWidth;
    public final int imageHeight;

    public PushEnrichment(String title, String text, String link, String url, String siteName,
                          String imageData, int imageWidth, int imageHeight) {
        this.title = title;
        this.text = text;
        this.link = link;
        this.url = url;
        this.siteName = siteName;
        this.imageData = imageData;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }
}
