// Stand-in for androidx.lifecycle.SavedStateHandle (lifecycle-viewmodel-savedstate): a key-value map for a ViewModel.
package androidx.lifecycle;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class SavedStateHandle {

    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, SavingLiveData<?>> liveDatas = new HashMap<>();

    public SavedStateHandle() {
    }

    static SavedStateHandle fromBundle(Bundle bundle) {
        SavedStateHandle handle = new SavedStateHandle();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                handle.values.put(key, bundle.get(key));
            }
        }
        return handle;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> void set(String key, T value) {
        // Takes any value; the library throws IllegalArgumentException for a type a Bundle cannot
        // hold.
        values.put(key, value);
        SavingLiveData<T> liveData = (SavingLiveData<T>) liveDatas.get(key);
        if (liveData != null) {
            liveData.setValueOnly(value);
        }
    }

    /** Removes the key's value and forgets its LiveData, so a later getLiveData starts afresh. */
    @SuppressWarnings("unchecked")
    public <T> T remove(String key) {
        // The removed LiveData keeps writing into this handle when set, while the library detaches
        // it here.
        liveDatas.remove(key);
        return (T) values.remove(key);
    }

    /** A MutableLiveData of the key's value: setting either one updates the other. */
    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getLiveData(String key) {
        SavingLiveData<T> liveData = (SavingLiveData<T>) liveDatas.get(key);
        if (liveData == null) {
            liveData = values.containsKey(key) ? new SavingLiveData<>(this, key, (T) values.get(key))
                    : new SavingLiveData<>(this, key);
            liveDatas.put(key, liveData);
        }
        return liveData;
    }

    private static final class SavingLiveData<T> extends MutableLiveData<T> {
        private final SavedStateHandle handle;
        private final String key;

        SavingLiveData(SavedStateHandle handle, String key, T value) {
            super(value);
            this.handle = handle;
            this.key = key;
        }

        SavingLiveData(SavedStateHandle handle, String key) {
            this.handle = handle;
            this.key = key;
        }

        @Override
        public void setValue(T value) {
            if (handle != null) {
                handle.values.put(key, value);
            }
            super.setValue(value);
        }

        void setValueOnly(T value) {
            super.setValue(value);
        }
    }
}
