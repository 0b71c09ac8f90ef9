/*
 * Navigation contract keyed by destination id: navigate with flags and a Bundle, optionally with
 * NavOptions, look up a destination's NavDestination, or clear.
 */
package unnamed;

import android.os.Bundle;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

public interface ConnectionBridge
{
    public abstract void navigate(final int destinationId, final int flags, final Bundle args);

    public abstract NavDestination getEntry(final int destinationId);

    public abstract void navigateWithOptions(final int destinationId, final int flags, final Bundle args, final NavOptions options);

    public abstract void clear();
}
