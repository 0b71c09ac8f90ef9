/*
 * Hands every fragment a new ToolbarColorable built with the same PopupPresenter passed to the
 * constructor.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public class PresenterFactory implements MenuCallbackFactory {
    private final PopupPresenter provider;

    public PresenterFactory(PopupPresenter fragmentsDependencyProvider) {
        provider = fragmentsDependencyProvider;
    }

    @Override
    public ChatTitleBar create(Fragment fragment) {
        return new ToolbarColorable(fragment, provider);
    }

}
