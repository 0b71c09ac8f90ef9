/*
 * Immutable options value that holds an optional api string, exports it as a Bundle, and compares
 * and hashes by that string alone. Instances come from the nested Builder. DEFAULT is built with
 * no value, so its bundle is empty.
 */
package unnamed;

import android.os.Bundle;

public class ApiOptions implements ClientApi.Options {
    public static final ApiOptions DEFAULT = builder().build();

    private final String api;

    ApiOptions(String api, OptionsAccess ignored) {
        this.api = api;
    }

    public static Builder builder() {
        return new Builder(null);
    }

    /**
     * A fresh Bundle is made on each call. It gets the "api" key only when the value is non-null,
     * so it never holds a null entry.
     */
    public final Bundle toBundle() {
        final Bundle bundle = new Bundle();
        if (this.api != null) {
            bundle.putString("api", this.api);
        }
        return bundle;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ApiOptions)) {
            return false;
        }
        final ApiOptions apiOptions = (ApiOptions) other;
        // Equality and hashCode both depend only on api, so equal instances always hash alike.
        return BundleUtils.objectsEqual(this.api, apiOptions.api);
    }

    @Override
    public final int hashCode() {
        return BundleUtils.hashAll(this.api);
    }

    public static class Builder {
        private String apiKey;

        public ApiOptions build() {
            return new ApiOptions(this.apiKey, null);
        }

        Builder(BuilderAccess ignored) {
        }
    }
}
