// Stand-in for androidx.lifecycle.MediatorLiveData (lifecycle-livedata).
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

/** A MutableLiveData that observes other LiveData sources while it has active observers. */
public class MediatorLiveData<T> extends MutableLiveData<T> {

    private final Map<LiveData<?>, Observer<?>> sources = new HashMap<>();

    public <S> void addSource(LiveData<S> source, Observer<? super S> onChanged) {
        // Any repeat of a source throws here, even with the same observer, which the library
        // quietly ignores.
        if (sources.containsKey(source)) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        sources.put(source, onChanged);
        if (hasActiveObservers()) {
            source.observeForever(onChanged);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onActive() {
        for (Map.Entry<LiveData<?>, Observer<?>> entry : sources.entrySet()) {
            ((LiveData) entry.getKey()).observeForever((Observer) entry.getValue());
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onInactive() {
        for (Map.Entry<LiveData<?>, Observer<?>> entry : sources.entrySet()) {
            ((LiveData) entry.getKey()).removeObserver((Observer) entry.getValue());
        }
    }
}
