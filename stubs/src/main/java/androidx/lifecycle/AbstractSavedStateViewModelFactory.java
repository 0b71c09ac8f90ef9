// Stand-in for androidx.lifecycle.AbstractSavedStateViewModelFactory (lifecycle-viewmodel-savedstate).
package androidx.lifecycle;

import android.os.Bundle;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.savedstate.SavedStateRegistryOwner;

/** Creates each ViewModel with a SavedStateHandle that starts from the default arguments. */
public abstract class AbstractSavedStateViewModelFactory implements ViewModelProvider.Factory {

    private final Bundle defaultArgs;

    public AbstractSavedStateViewModelFactory() {
        defaultArgs = null;
    }

    /**
     * Unlike the library, the owner is ignored, so the handle is neither restored from nor saved
     * to the owner's saved-state registry.
     */
    public AbstractSavedStateViewModelFactory(SavedStateRegistryOwner owner, Bundle defaultArgs) {
        this.defaultArgs = defaultArgs;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        return create(modelClass);
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        String key = modelClass.getCanonicalName();
        return create(key, modelClass, SavedStateHandle.fromBundle(defaultArgs));
    }

    protected abstract <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle);
}
