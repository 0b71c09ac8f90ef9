/*
 * Navigation host contract: look up destinations by id, request pages, send commands, forward
 * events, set flags, attach dialog fragments and report whether the host is active.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

public interface PageController {

    @Nullable
    NavDestination getPage(int i);

    void requestPage(int pageId, int type, Bundle bundle, NavOptions navOptions);

    void sendCommand(int pageId, int type, Bundle args);

    boolean handleEvent(Object event);

    boolean setFlag(int i, Boolean value);

    void attachFragment(androidx.fragment.app.DialogFragment fragment);

    boolean isActive();

}
