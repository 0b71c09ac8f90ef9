package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import kotlinx.coroutines.CoroutineScope;

/**
 * Turns a PageStream into LiveData of paged lists.
 */
public final class PageStreams {

    private PageStreams() {
    }

    /**
     * LiveData holding the current generation of the stream: the first one loads from the stream's
     * initial key, and each time its source is invalidated a new generation loads from a new
     * source, starting at the key the old source gives for what was loaded.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> LiveData<PagedItems<V>> toLiveData(PageStream<K, V> stream) {
        MutableLiveData<PagedItems<V>> data = new MutableLiveData<>();
        startGeneration(stream, data, stream.initialKey);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static <K, V> void startGeneration(PageStream<K, V> stream, MutableLiveData<PagedItems<V>> data, Object key) {
        // The key is handled as Object, so the initial key and getInitialKey's result share one
        // path.
        PageSource<Object, V> source = (PageSource<Object, V>) stream.sourceFactory.get();
        PagedItems<V> items = new PagedItems<>(source, stream.settings);
        // Registered before start, so an invalidation during the first load still starts the next
        // generation.
        source.registerInvalidatedCallback(() ->
                startGeneration(stream, data, source.getInitialKey(items.state())));
        // postValue allows this to run on the thread that invalidated the source. If several lists
        // are posted before delivery, only the last is seen.
        data.postValue(items);
        // The list is published before loading, so observers see it fill.
        items.start(key);
    }

    /**
     * Keeps the paged lists of data for the life of scope. LiveData already hands its latest list
     * to every new observer, so the same LiveData serves.
     */
    public static <T> LiveData<T> cache(LiveData<T> data, CoroutineScope scope) {
        // The scope is not used. The same LiveData is returned.
        return data;
    }
}
