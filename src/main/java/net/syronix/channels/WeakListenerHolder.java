/*
 * Holds a string listener only by weak reference and forwards a value to it while it is still
 * reachable.
 */
package net.syronix.channels;

import java.lang.ref.WeakReference;

public class WeakListenerHolder {

    /**
     * Starts empty, so notifyListener before setListener does nothing.
     */
    private WeakReference<StringListener> listenerRef = new WeakReference<>(null);

    public void setListener(StringListener listener) {
        // If nothing else holds the listener strongly, it can be collected and later notifications
        // are dropped.
        this.listenerRef = new WeakReference<>(listener);
    }

    public void notifyListener(String value) {
        StringListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResult(value);
        }
    }

    public interface StringListener {
        void onResult(String dialogId);
    }
}
