package unnamed;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;

/**
 * Builds the component of one view model from its saved state and lifecycle.
 */
public interface ViewModelBuilder extends ViewModelComponentBuilder {
    ViewModelBuilder savedState(SavedStateHandle savedState);

    @Override
    ViewModelBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);

    @Override
    ViewModelInjector build();

    /**
     * The Hilt builder's setter forwards to savedState, so both names set the same handle.
     */
    @Override
    default ViewModelBuilder savedStateHandle(SavedStateHandle handle) {
        return savedState(handle);
    }
}
