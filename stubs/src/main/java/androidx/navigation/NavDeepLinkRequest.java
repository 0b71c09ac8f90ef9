// Stand-in for androidx.navigation.NavDeepLinkRequest (navigation-common): navigation by URI.
package androidx.navigation;

import android.net.Uri;

/** A request to open the destination whose &lt;deepLink app:uri&gt; matches this URI. */
public class NavDeepLinkRequest {

    private final Uri uri;
    private final String action;
    private final String mimeType;

    public NavDeepLinkRequest(Uri uri, String action, String mimeType) {
        this.uri = uri;
        this.action = action;
        this.mimeType = mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getAction() {
        return action;
    }

    public String getMimeType() {
        return mimeType;
    }

    public static final class Builder {
        private Uri uri;
        private String action;
        private String mimeType;

        private Builder() {
        }

        public static Builder fromUri(Uri uri) {
            Builder builder = new Builder();
            builder.uri = uri;
            return builder;
        }

        public static Builder fromAction(String action) {
            Builder builder = new Builder();
            builder.action = action;
            return builder;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * Any action string is stored, even an empty one; the library's builder rejects an empty
         * action with IllegalArgumentException.
         */
        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Any string is stored; the library's builder rejects a MIME type not in "type/subtype"
         * form with IllegalArgumentException.
         */
        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public NavDeepLinkRequest build() {
            return new NavDeepLinkRequest(uri, action, mimeType);
        }
    }

    @Override
    public String toString() {
        return "NavDeepLinkRequest{" + (uri != null ? " uri=" + uri : "") + (action != null ? " action=" + action : "")
                + (mimeType != null ? " mimetype=" + mimeType : "") + " }";
    }
}
