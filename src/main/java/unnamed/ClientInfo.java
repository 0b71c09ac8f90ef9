/*
 * Immutable AutoValue record of the client's platform type and Android details, built through the
 * generated ClientInfoValue.Builder. As usual for AutoValue, properties not marked nullable must
 * be set before build(), or it throws IllegalStateException.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ClientInfo {

    public abstract PlatformType getClientType();

    public abstract AndroidInfo getAndroidInfo();

    public enum PlatformType {
        UNKNOWN(0),
        ANDROID_FIREBASE(23),
        ;

        private final int code;

        PlatformType(int code) {
            this.code = code;
        }
    }

    public static Builder builder() {
        return new ClientInfoValue.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setClientType(PlatformType clientType);

        public abstract Builder setAndroidInfo(AndroidInfo clientInfo);

        public abstract ClientInfo build();
    }
}
