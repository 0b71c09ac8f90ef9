package unnamed;

import java.util.Collections;
import java.util.Map;

import androidx.lifecycle.ViewModel;

import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component of one view model: maps each view model's class name to its provider.
 */
public abstract class ViewModelInjector implements ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    /**
     * Keyed by view model class name.
     */
    public abstract Map<String, Provider<ViewModel>> viewModelProviders();

    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        // Wrapped read-only, so the factory cannot change the map it is given.
        return Collections.unmodifiableMap(viewModelProviders());
    }
}
