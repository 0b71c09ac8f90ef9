/*
 * Supplies the current time through one shared static instance, whose provider wraps a
 * DefaultTimeSource with Providers.memoize; getCurrentTimeMillis asks that instance's TimeSource.
 */
package unnamed;

public final class ClockProvider implements Provider
{

    private static final ClockProvider instance = new ClockProvider();

    private final Provider field;

    public ClockProvider() {
        Provider provider = Providers.ofInstance(new DefaultTimeSource());
        field = Providers.memoize(provider);
    }

    public static long getCurrentTimeMillis() {
        return instance.get().getTimeMillis();
    }

    @Override
    public final TimeSource get() {
        return (TimeSource) field.get();
    }
}
