package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Builds the title-and-menu handler of a fragment that has no host toolbar.
 */
public interface MenuCallbackFactory {
    /**
     * Builds a handler for the given fragment.
     */
    ChatTitleBar create(Fragment fragment);
}
