// Stand-in for androidx.lifecycle.Transformations (lifecycle-livedata).
package androidx.lifecycle;

import kotlin.jvm.functions.Function1;

public final class Transformations {

    private Transformations() {
    }

    /** A LiveData holding transform applied to each value of source. */
    public static <X, Y> LiveData<Y> map(LiveData<X> source, Function1<X, Y> transform) {
        MediatorLiveData<Y> result = new MediatorLiveData<>();
        result.addSource(source, value -> result.setValue(transform.invoke(value)));
        return result;
    }
}
