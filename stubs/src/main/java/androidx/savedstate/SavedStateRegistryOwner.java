// Stand-in for androidx.savedstate.SavedStateRegistryOwner (savedstate): an owner whose state can be saved.
package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * Declares no getSavedStateRegistry(), unlike AndroidX, whose owners must provide one.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
}
