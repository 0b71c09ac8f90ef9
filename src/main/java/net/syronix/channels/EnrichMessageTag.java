/*
 * A message tag that adds link metadata and an optional preview image to the position and length
 * kept by MessageTag. The preview is built only from complete input, and equality and hashing use
 * the link fields and preview but not the position or length.
 */
package net.syronix.channels;

import java.util.Objects;

import unnamed.PreviewData;

/**
 * MessageTag implementation, adds additional information about url,
 * it`s title, site, description and optional preview.
 */
public final class EnrichMessageTag extends MessageTag {
    private final String url;
    private final String title;
    private final String site;
    private final String description;
    private final PreviewData preview;

    public EnrichMessageTag(final int position,
                            final int length,
                            final String url,
                            final String title,
                            final String site,
                            final String description,
                            final int previewWidth,
                            final int previewHeight,
                            final byte[] previewData) {
        super(position, length);
        this.url = url;
        this.title = title;
        this.site = site;
        this.description = description;
        // Preview stays null unless both dimensions are positive and data is present; for example,
        // width 120 with height 0 gives null even when bytes are supplied.
        this.preview = previewWidth > 0 && previewHeight > 0 && previewData != null ?
                new PreviewData(previewWidth, previewHeight, previewData) :
                null;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        EnrichMessageTag that = (EnrichMessageTag) obj;
        // True only when all five fields match, with null equal to null; preview is compared by
        // PreviewData's own equals, and the inherited position and length are not checked, so the
        // same link at two offsets compares equal.
        return !(!Objects.equals(url, that.url) ||
                !Objects.equals(title, that.title) ||
                !Objects.equals(site, that.site) ||
                !Objects.equals(description, that.description) ||
                !Objects.equals(preview, that.preview));
    }

    public String getDescription() {
        return description;
    }

    public PreviewData getPreview() {
        return preview;
    }

    public String getSite() {
        return site;
    }
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal tags get equal hashes.
        return Objects.hash(url, title, site, description, preview);
    }
}
