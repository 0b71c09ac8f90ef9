/*
 * Keeps a ListView's scroll and selection state across pauses by observing a lifecycle owner. On
 * pause it saves the list's instance state into a static map keyed by the list id. On resume it
 * restores that state if an entry exists. It unregisters itself when the owner is destroyed.
 * Failures in saving or restoring are reported through ExceptionHandler and never propagate to the
 * lifecycle.
 */
package net.syronix.metatrader4.ui;

import android.os.Parcelable;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import net.syronix.metatrader4.tools.ExceptionHandler;

import androidx.lifecycle.LifecycleOwner;

public class ListViewStateManager implements androidx.lifecycle.DefaultLifecycleObserver {

    /**
     * This map is static, so state outlives this manager and is picked up by a new manager built
     * with the same listId. Two lists given the same id overwrite each other, and nothing in this
     * class removes entries.
     */
    private static final Map<Integer, Parcelable> savedStates = new HashMap<>();

    private final ListView listView;
    private final int listId;

    public ListViewStateManager(ListView listView, int listId) {
        this.listView = listView;
        this.listId   = listId;
    }

    public void attachToLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStart(owner);
    }

    /**
     * Runs on every pause, replacing the previous entry for this id.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        try {
            if (listView != null) {
                savedStates.put(listId, listView.onSaveInstanceState());
            }
        } catch (Throwable t) {
            ExceptionHandler.reportException(new Exception("Can't save ListView state.", t));
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Detaches itself so the destroyed owner stops notifying this manager.
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        try {
            // With no saved entry, for example on the first resume, the list is left as it is.
            Parcelable state = savedStates.get(listId);
            if (listView != null && state != null) {
                listView.onRestoreInstanceState(state);
            }
        } catch (Throwable t) {
            ExceptionHandler.reportException(new Exception("Can't restore ListView state.", t));
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onCreate(owner);
    }
}
