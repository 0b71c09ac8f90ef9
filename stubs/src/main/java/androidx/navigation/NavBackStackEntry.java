// Stand-in for androidx.navigation.NavBackStackEntry (navigation-common): one destination on a NavController's back stack.
package androidx.navigation;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;

import java.lang.reflect.Constructor;
import java.util.UUID;

/**
 * A destination opened with its arguments. It has its own lifecycle (resumed while on top, created below, destroyed
 * once popped), its own ViewModelStore, which is cleared when it is popped, and a SavedStateHandle through which
 * screens hand results back to it.
 */
public final class NavBackStackEntry implements ViewModelStoreOwner, HasDefaultViewModelProviderFactory,
        SavedStateRegistryOwner {

    private final Context context;
    private final NavDestination destination;
    private Bundle arguments;
    private final String id;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final ViewModelStore viewModelStore = new ViewModelStore();
    private SavedStateHandle savedStateHandle;
    private ViewModelProvider.Factory defaultFactory;

    NavBackStackEntry(Context context, NavDestination destination, Bundle arguments, String id) {
        this.context = context;
        this.destination = destination;
        this.arguments = arguments;
        this.id = id != null ? id : UUID.randomUUID().toString();
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    public NavDestination getDestination() {
        return destination;
    }

    public Bundle getArguments() {
        return arguments == null ? null : new Bundle(arguments);
    }

    void replaceArguments(Bundle newArgs) {
        arguments = newArgs;
    }

    /** A unique id of this entry; the fragment shown for it carries it as its tag. */
    public String getId() {
        return id;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    void setMaxLifecycle(Lifecycle.State state) {
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            // The state is set outright; the library caps it by the host's lifecycle, so an entry
            // never runs ahead of its host.
            lifecycle.setCurrentState(state);
        }
    }

    void destroy() {
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
            viewModelStore.clear();
        }
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    public SavedStateHandle getSavedStateHandle() {
        if (savedStateHandle == null) {
            // A plain map, not tied to saved state: NavController.saveState does not keep it, so a
            // restored entry starts with an empty one, unlike the library.
            savedStateHandle = new SavedStateHandle();
        }
        return savedStateHandle;
    }

    /** Makes ViewModels with a constructor taking (Application, SavedStateHandle), (SavedStateHandle), (Application) or (). */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        if (defaultFactory == null) {
            final Application application = context == null ? null
                    : (Application) context.getApplicationContext();
            defaultFactory = new AbstractSavedStateViewModelFactory(this, arguments) {
                @Override
                protected <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
                    try {
                        // The first public constructor of a listed shape in getConstructors order
                        // wins, an order the JVM does not fix; the library checks shapes in set
                        // order.
                        for (Constructor<?> c : modelClass.getConstructors()) {
                            Class<?>[] p = c.getParameterTypes();
                            if (p.length == 2 && Application.class.isAssignableFrom(p[0])
                                    && p[1] == SavedStateHandle.class) {
                                return modelClass.cast(c.newInstance(application, handle));
                            }
                            if (p.length == 1 && p[0] == SavedStateHandle.class) {
                                return modelClass.cast(c.newInstance(handle));
                            }
                            if (p.length == 1 && Application.class.isAssignableFrom(p[0])) {
                                return modelClass.cast(c.newInstance(application));
                            }
                        }
                        return modelClass.getConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                    }
                }
            };
        }
        return defaultFactory;
    }

    @Override
    public String toString() {
        return "NavBackStackEntry(" + id + ") " + destination;
    }
}
