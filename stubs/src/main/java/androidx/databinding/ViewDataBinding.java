// Stands in for androidx.databinding.ViewDataBinding: the base of generated bindings; it finds the bound views, observes LiveData and re-runs the bindings on the main thread.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";
    /**
     * Bindings are found through this weak map rather than a view tag as in AndroidX, so the
     * views' tags stay untouched.
     */
    private static final Map<View, ViewDataBinding> rootBindings = new WeakHashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final View root;
    protected final DataBindingComponent mBindingComponent;
    private final LiveDataListener[] localFieldObservers;
    private LifecycleOwner lifecycleOwner;
    private boolean pendingRebind;
    private boolean rebindHalted;
    private final List<PropertyChangedCallback> callbacks = new ArrayList<>();

    private final Runnable rebindRunnable = () -> {
        synchronized (this) {
            pendingRebind = false;
        }
        // The owner's state is checked only here, when the posted rebind runs, and a root not yet
        // attached to a window is bound anyway; AndroidX checks the owner in requestRebind and
        // also waits for the root to be attached.
        if (lifecycleOwner != null && !lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // Bound once the owner starts.
            rebindHalted = true;
            return;
        }
        executePendingBindings();
    };

    private final LifecycleEventObserver startListener = (source, event) -> {
        if (event == Lifecycle.Event.ON_START && rebindHalted) {
            rebindHalted = false;
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.mBindingComponent = (DataBindingComponent) bindingComponent;
        this.root = root;
        this.localFieldObservers = new LiveDataListener[localFieldCount];
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) executeBindings();
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) return;
        if (lifecycleOwner != null) lifecycleOwner.getLifecycle().removeObserver(startListener);
        lifecycleOwner = owner;
        if (owner != null) owner.getLifecycle().addObserver(startListener);
        for (LiveDataListener listener : localFieldObservers) {
            if (listener != null) listener.setOwner(owner);
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Runs the bindings soon on the main thread. */
    protected void requestRebind() {
        synchronized (this) {
            if (pendingRebind) return;
            pendingRebind = true;
        }
        // Posted as a plain main-thread message, whereas AndroidX waits for the next frame through
        // Choreographer.
        mainHandler.post(rebindRunnable);
    }

    protected void setRootTag(View view) {
        rootBindings.put(view, this);
    }

    protected void setRootTag(View[] views) {
        for (View view : views) rootBindings.put(view, this);
    }

    static ViewDataBinding getBinding(View view) {
        return rootBindings.get(view);
    }

    public void addOnPropertyChangedCallback(PropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    public void removeOnPropertyChangedCallback(PropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyPropertyChanged(int fieldId) {
        for (PropertyChangedCallback callback : new ArrayList<>(callbacks)) callback.onPropertyChanged(this, fieldId);
    }

    public void notifyChange() {
        notifyPropertyChanged(0);
    }

    /** Observes the LiveData in the given slot instead of the previous one; a change re-runs the bindings. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        LiveDataListener listener = localFieldObservers[localFieldId];
        if (listener != null && listener.target == observable) return false;
        if (listener != null) {
            listener.unregister();
            localFieldObservers[localFieldId] = null;
        }
        // Returns true for null even when the slot held no listener; AndroidX returns false in
        // that case.
        if (observable == null) return true;
        listener = new LiveDataListener(localFieldId);
        localFieldObservers[localFieldId] = listener;
        listener.setOwner(lifecycleOwner);
        listener.register(observable);
        return true;
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    /**
     * Finds the bound views: the root (tag "layout/..._0"), views tagged "binding_N" and views whose id
     * viewsWithIds maps to a slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) return;
        Object objTag = view.getTag();
        String tag = objTag instanceof String ? (String) objTag : null;
        boolean isBound = false;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            int underscore = tag.lastIndexOf('_');
            if (underscore > 0 && isNumeric(tag, underscore + 1)) {
                int index = Integer.parseInt(tag.substring(underscore + 1));
                if (bindings[index] == null) bindings[index] = view;
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX) && isNumeric(tag, BINDING_TAG_PREFIX.length())) {
            int index = Integer.parseInt(tag.substring(BINDING_TAG_PREFIX.length()));
            if (bindings[index] == null) bindings[index] = view;
            isBound = true;
        }
        if (!isBound) {
            int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static boolean isNumeric(String s, int start) {
        if (start >= s.length()) return false;
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /** Layouts included with <include>: this binding runtime finds their views by tag and id like the others. */
    protected static class IncludedLayouts {
    }

    public abstract static class PropertyChangedCallback {
        public abstract void onPropertyChanged(ViewDataBinding sender, int propertyId);
    }

    private final class LiveDataListener implements Observer<Object> {
        final int localFieldId;
        LiveData<?> target;
        LifecycleOwner owner;

        LiveDataListener(int localFieldId) {
            this.localFieldId = localFieldId;
        }

        @SuppressWarnings("unchecked")
        void register(LiveData<?> liveData) {
            target = liveData;
            if (owner != null) ((LiveData<Object>) liveData).observe(owner, this);
        }

        @SuppressWarnings("unchecked")
        void unregister() {
            if (target != null) ((LiveData<Object>) target).removeObserver(this);
            target = null;
        }

        @SuppressWarnings("unchecked")
        void setOwner(LifecycleOwner newOwner) {
            if (owner == newOwner) return;
            if (target != null) {
                ((LiveData<Object>) target).removeObserver(this);
                if (newOwner != null) ((LiveData<Object>) target).observe(newOwner, this);
            }
            owner = newOwner;
        }

        @Override
        public void onChanged(Object value) {
            // A value delivered while observe is still registering also marks the field and
            // rebinds, whereas AndroidX ignores changes during registration.
            if (onFieldChange(localFieldId, target, 0)) requestRebind();
        }
    }
}
