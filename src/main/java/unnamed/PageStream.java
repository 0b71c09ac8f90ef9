package unnamed;

import java.util.function.Supplier;

/**
 * A paged list definition: its settings, the key of the first load and where its sources come
 * from. PageStreams turns it into a LiveData of paged lists, a new one each time a source is
 * invalidated.
 */
public class PageStream<K, V> {

    final PageSettings settings;
    final K initialKey;
    /**
     * Called once per generation. It must return a new source, since an invalidated source stays
     * invalid.
     */
    final Supplier<PageSource<K, V>> sourceFactory;

    public PageStream(PageSettings settings, K initialKey, Supplier<PageSource<K, V>> sourceFactory) {
        this.settings = settings;
        this.initialKey = initialKey;
        this.sourceFactory = sourceFactory;
    }
}
