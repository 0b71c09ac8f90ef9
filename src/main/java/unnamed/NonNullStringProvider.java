/*
 * A single shared provider whose get returns the value of
 * ProvidesNotificationsAuthorizationFactory.provide, passed to hj1.c together with a non-null
 * message.
 */
package unnamed;

public final class NonNullStringProvider implements of0<String> {
    public static NonNullStringProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String get() {
        return provideNonNull();
    }

    public static String provideNonNull() {
        return hj1.c(ProvidesNotificationsAuthorizationFactory.provide(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches this class.
     */
    private static final class InstanceHolder {
        private static final NonNullStringProvider INSTANCE = new NonNullStringProvider();
    }
}
