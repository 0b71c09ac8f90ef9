/*
 * Abstract host that reports whether it is ready and looks up views by id, with a deprecated
 * default that creates fragments by class name through Fragment.instantiate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class ContainerHost {
    public abstract boolean isHostReady();
    @Deprecated
    public Fragment instantiateFragment(Context c, String className, Bundle args) {
        return Fragment.instantiate(c, className, args);
    }
    public abstract View findViewById(int id);
}
