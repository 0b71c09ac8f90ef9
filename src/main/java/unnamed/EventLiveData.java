package unnamed;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData for one-off events: each posted value reaches an observer once, so an observer that
 * comes back (a recreated view) does not see the last event again.
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    /**
     * One flag shared by all observers. With two observers, only the first one notified receives
     * each event.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, value -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value);
            }
        });
    }

    @Override
    public void setValue(T value) {
        pending.set(true);
        super.setValue(value);
    }

    /**
     * Posts the event to the main thread; callable from any thread.
     */
    public void post(T value) {
        // postValue reaches setValue on the main thread, which sets the flag. If several values
        // are posted before that runs, only the last is delivered.
        postValue(value);
    }
}
