/*
 * Picks a toolbar handler for a fragment from the container view id it is placed in. The handler
 * is passed to the fragment only when the fragment's client interface accepts that handler type.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader4.R;

public class FragmentTabBinder {
    private final PopupPresenter host;

    public FragmentTabBinder(PopupPresenter host) {
        this.host = host;
    }

    private Object createHandler(Fragment fragment, int viewId) {
        // On tablets the handler depends on the container id; on phones every container gets a
        // ToolbarColorable.
        if (DisplayUtils.isTablet()) {
            if (viewId == R.id.content || viewId == R.id.tablet_content) {
                return new ToolbarColorable(fragment, this.host);
            } else if (viewId == R.id.content_bottom) {
                return new BottomPanel(fragment);
            } else if (viewId == R.id.content_right) {
                return new MainTitleBar(fragment, this.host);
            }
            // An unknown container on a tablet yields null, which fails both instanceof checks, so
            // nothing is set.
            return null;
        }
        return new ToolbarColorable(fragment, this.host);
    }

    public void bindHandler(Fragment fragment, int viewId) {
        if (fragment instanceof ToolbarClient) {
            Object handler = createHandler(fragment, viewId);
            // A handler that is not an OptionsMenuHandler is dropped without error.
            if (handler instanceof OptionsMenuHandler) {
                ((ToolbarClient) fragment).setToolbarHost((OptionsMenuHandler) handler);
            }
        } else if (fragment instanceof ChatTitleBarClient) {
            Object handler = createHandler(fragment, viewId);
            if (handler instanceof ChatTitleBar) {
                ((ChatTitleBarClient) fragment).setToolbarHost((ChatTitleBar) handler);
            }
        }
    }
}
