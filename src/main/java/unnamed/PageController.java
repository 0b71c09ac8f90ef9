package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Navigation and command interface for pages.
 */
public interface PageController {

    @Nullable
    NavEntry getPage(int i);

    void requestPage(int pageId, int type, Bundle bundle, NavOptions navOptions);

    void sendCommand(int pageId, int type, Bundle args);

    boolean handleEvent(Object event);

    boolean setFlag(int i, Boolean value);

    void attachFragment(androidx.fragment.app.c fragment);

    boolean isActive();

}
