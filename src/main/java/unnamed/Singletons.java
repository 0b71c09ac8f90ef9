package unnamed;

import dagger.Lazy;
import dagger.internal.DoubleCheck;

/**
 * Scoping for the component's providers: one instance per provider, created on first use.
 */
public final class Singletons {
    private Singletons() {
    }

    public static <T> Provider<T> singleton(Provider<T> provider) {
        // DoubleCheck creates the instance on the first get, once even across threads, and returns
        // it after.
        javax.inject.Provider<T> scoped = DoubleCheck.provider(provider);
        return scoped::get;
    }

    public static <T> LazyProvider<T> lazy(Provider<T> provider) {
        Lazy<T> lazy = DoubleCheck.lazy(provider);
        return lazy::get;
    }
}
