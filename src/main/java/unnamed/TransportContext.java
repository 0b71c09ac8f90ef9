/*
 * Immutable AutoValue description of where an event is sent: a backend name, optional extras bytes
 * and a priority. builder sets the priority to Priority.DEFAULT. withPriority copies the other two
 * fields into a new instance, and toString prints the extras as unwrapped Base64.
 */
package unnamed;

import android.util.Base64;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TransportContext {
    public static TransportContextBuilder builder() {
        return new AutoValueTransportContext.AutoValueTransportContextBuilder()
                .setPriority(Priority.DEFAULT);
    }

    public abstract String getBackendName();

    /**
     * May be null; hasPayload tests exactly that.
     */
    public abstract byte[] getExtras();

    public abstract Priority getPriority();

    public boolean hasPayload() {
        return getExtras() != null;
    }

    public TransportContext withPriority(Priority priority) {
        // Starts from the default builder and copies both other fields, so the result differs only
        // in priority.
        return builder()
                .setBackendName(getBackendName())
                .setPriority(priority)
                .setExtras(getExtras())
                .build();
    }

    @Override
    public final String toString() {
        // e.g. extras {1, 2, 3} print as "AQID", and null extras print as an empty string.
        return String.format(
                "TransportContext(%s, %s, %s)",
                getBackendName(),
                getPriority(),
                getExtras() == null ? "" : Base64.encodeToString(getExtras(), Base64.NO_WRAP));
    }

    @AutoValue.Builder
    public abstract static class TransportContextBuilder {
        public abstract TransportContextBuilder setBackendName(String backendName);

        public abstract TransportContextBuilder setExtras(byte[] extras);

        public abstract TransportContextBuilder setPriority(Priority priority);

        public abstract TransportContext build();
    }
}
