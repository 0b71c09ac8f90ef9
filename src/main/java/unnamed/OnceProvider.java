/*
 * Holds a Provider2 that starts as a placeholder returning null and can be replaced once through
 * provide2, which also hands the new provider to the stored consumer and then drops it. get
 * forwards to whatever provider is current, so calls before provide2 yield null.
 */
package unnamed;

/** Provider implementation that accepts a provider delegate only once. */
class OnceProvider<T> implements Provider2<T> {

    private static final ProviderConsumer<Object> NOOP_CONSUMER = vk -> ignore(vk);

    private static final Provider2<Object> UNSET_PROVIDER = OnceProvider::absent;


    private ProviderConsumer<T> consumer;


    /**
     * Volatile so get on another thread sees the provider written in provide2.
     */
    private volatile Provider2<T> provider;

    private OnceProvider(ProviderConsumer<T> consumer,  Provider2<T> provider) {
        this.consumer = consumer;
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    static  <T> OnceProvider<T> create() {
        return new OnceProvider<>((ProviderConsumer<T>) (ProviderConsumer<?>) NOOP_CONSUMER, (Provider2<T>) (Provider2<?>) UNSET_PROVIDER);
    }

    private static void ignore(Provider2<?> ignore) {}

    private static  Object absent() {
        return null;
    }


    void provide2( Provider2<T> provider) {
        if (this.provider != UNSET_PROVIDER) {
            throw new IllegalStateException("provide() can be called only once.");
        }
        ProviderConsumer<T> consumer = null;

        synchronized (this) {
            consumer = this.consumer;
            this.consumer = null;
            this.provider = provider;
        }

        // Called outside the lock; the local copy keeps the consumer after the field has been
        // cleared.
        consumer.accept(provider);
    }

    @Override

    public T get() {
        return provider.get();
    }
}
