/*
 * Exposes one static ServiceProvider, initially a NoOpServiceProvider, read through a volatile
 * field.
 */
package unnamed;

public final class ProviderHolder {

    private static final ServiceProvider NO_PROVIDER = new NoOpServiceProvider(null);

    private static volatile ServiceProvider provider = NO_PROVIDER;

    public static ServiceProvider getProvider() {
        return provider;
    }
}
