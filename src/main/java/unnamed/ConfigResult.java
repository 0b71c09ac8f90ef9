/*
 * Immutable AutoValue result pairing an OK or BAD_CONFIG status with a message, login credentials
 * and settings, created through the generated ConfigResultValue.Builder. No property is marked
 * nullable, so AutoValue's build() throws IllegalStateException unless all five were set, and the
 * setters reject null.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ConfigResult {

    public abstract Status getStatus();

    public abstract String getMessage();

    public abstract String getLogin();

    public abstract String getPassword();

    public abstract ConfigSettings getSettings();

    public enum Status {
        OK,
        BAD_CONFIG,
    }

    public static Builder builder() {
        return new ConfigResultValue.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setStatus(Status value);

        public abstract Builder setMessage(String message);

        public abstract Builder setLogin(String login);

        public abstract Builder setPassword(String password);

        public abstract Builder setSettings(ConfigSettings settings);

        public abstract ConfigResult build();
    }
}
