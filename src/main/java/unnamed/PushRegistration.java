/*
 * Immutable AutoValue record of a push registration: token, app key, account id, device id, a
 * status and two timestamps. Every change goes through toBuilder and returns a new instance, so
 * callers must keep the returned value. The status predicates read only the status. The builder
 * starts at status ATTEMPT_MIGRATION with both times at 0 and no strings set.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PushRegistration {
    /**
     * Built once at class load from the builder defaults; the field is public and not final, so it
     * can be reassigned.
     */
    public static PushRegistration DEFAULT = PushRegistration.builder().build();

    public static PushRegistrationBuilder builder() {
        return new AutoValuePushRegistration.AutoValuePushRegistrationBuilder()
                .setCreatedTime(0)
                .setStatus(PushState.PushStatus.ATTEMPT_MIGRATION)
                .setAttemptTime(0);
    }

    public abstract String getToken();

    public abstract long getAttemptTime();

    public abstract String getAppKey();

    public abstract String getAccountId();

    public abstract String getDeviceId();

    public abstract PushState.PushStatus getStatus();

    public abstract long getCreatedTime();

    public boolean isRegisterError() {
        return getStatus() == PushState.PushStatus.REGISTER_ERROR;
    }

    /**
     * ATTEMPT_MIGRATION counts as pending too, so a record at the builder default is both pending
     * and attempting migration.
     */
    public boolean isPendingRegistration() {
        return getStatus() == PushState.PushStatus.NOT_GENERATED ||
                getStatus() == PushState.PushStatus.ATTEMPT_MIGRATION;
    }

    public boolean isRegistered() {
        return getStatus() == PushState.PushStatus.REGISTERED;
    }

    public boolean isUnregistered() {
        return getStatus() == PushState.PushStatus.UNREGISTERED;
    }

    public boolean isAttemptingMigration() {
        return getStatus() == PushState.PushStatus.ATTEMPT_MIGRATION;
    }

    public abstract PushRegistration.PushRegistrationBuilder toBuilder();

    /**
     * Only the token and the two times change; status and ids carry over.
     */
    public PushRegistration withToken(String token, long attemptTime, long createdTime) {
        return toBuilder()
                .setToken(token)
                .setAttemptTime(attemptTime)
                .setCreatedTime(createdTime)
                .build();
    }

    /**
     * Status is untouched, so a registered record stays REGISTERED after its token is cleared.
     */
    public PushRegistration clearToken() {
        return toBuilder()
                .setToken(null)
                .build();
    }

    /**
     * Sets the account id and the error status; the token and times carry over.
     */
    public PushRegistration withRegisterError(String accountId) {
        return toBuilder()
                .setAccountId(accountId)
                .setStatus(PushState.PushStatus.REGISTER_ERROR)
                .build();
    }

    /**
     * Only the status changes; every other field carries over.
     */
    public PushRegistration withNotGenerated() {
        return toBuilder()
                .setStatus(PushState.PushStatus.NOT_GENERATED)
                .build();
    }

    public PushRegistration withRegistered(String accountId, String token, long attemptTime, String deviceId, long createdTime) {
        return toBuilder()
                .setAppKey(accountId)
                .setStatus(PushState.PushStatus.REGISTERED)
                .setToken(deviceId)
                .setDeviceId(token)
                .setAttemptTime(createdTime)
                .setCreatedTime(attemptTime)
                .build();
    }

    public PushRegistration withUnregistered(String deviceId) {
        return toBuilder()
                .setAppKey(deviceId)
                .setStatus(PushState.PushStatus.UNREGISTERED)
                .build();
    }

    /**
     * Builder implemented by AutoValue; each setter returns the builder so calls can be chained.
     */
    @AutoValue.Builder
    public abstract static class PushRegistrationBuilder {
        public abstract PushRegistrationBuilder setToken(String token);

        public abstract PushRegistrationBuilder setAttemptTime(long attemptTime);

        public abstract PushRegistrationBuilder setAppKey(String appKey);

        public abstract PushRegistrationBuilder setAccountId(String accountId);

        public abstract PushRegistrationBuilder setDeviceId(String deviceId);

        public abstract PushRegistrationBuilder setStatus(PushState.PushStatus status);

        public abstract PushRegistrationBuilder setCreatedTime(long createdTime);

        public abstract PushRegistration build();
    }
}
