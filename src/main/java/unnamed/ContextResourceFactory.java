/*
 * Builds ContextResource objects from three injected providers: a context, a name and a size. Each
 * get call asks every provider again and constructs a new instance, so nothing is cached. The
 * static newInstance performs the same construction from plain values.
 */
package unnamed;

import android.content.Context;

public final class ContextResourceFactory implements ProviderFactory<ContextResource> {
    private final InstanceProvider<Context> contextProvider;

    private final InstanceProvider<String> nameProvider;

    private final InstanceProvider<Integer> sizeProvider;

    public ContextResourceFactory(InstanceProvider<Context> contextProvider, InstanceProvider<String> nameProvider, InstanceProvider<Integer> sizeProvider) {
        this.contextProvider = contextProvider;
        this.nameProvider = nameProvider;
        this.sizeProvider = sizeProvider;
    }

    /**
     * Static counterpart of the constructor, taking the same three providers.
     */
    public static ContextResourceFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<String> nameProvider, InstanceProvider<Integer> sizeProvider) {
        return new ContextResourceFactory(contextProvider, nameProvider, sizeProvider);
    }

    public static ContextResource newInstance(Context context, String name, int size) {
        return new ContextResource(context, name, size);
    }

    @Override
    public ContextResource get() {
        // The size provider's Integer is unboxed here, so a null size throws NullPointerException.
        return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.sizeProvider.get().intValue());
    }
}
