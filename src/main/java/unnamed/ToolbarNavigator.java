package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

/**
 * Fragment factory of a dialog's navigation host: every page made through it, or attached by hand, shows its title,
 * subtitle and menu in the dialog's toolbar.
 */
public class ToolbarNavigator extends FragmentFactory {

    private final ToolbarWrapper toolbar;

    public ToolbarNavigator(ToolbarWrapper toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public Fragment instantiate(ClassLoader classLoader, String className) {
        Fragment fragment = super.instantiate(classLoader, className);
        // Pages the host instantiates get the toolbar here; pages made by hand need attach.
        attach(fragment);
        return fragment;
    }

    public void attach(final Fragment fragment) {
        // Fragments that are not toolbar clients are left alone.
        if (!(fragment instanceof ToolbarClient)) {
            return;
        }
        ((ToolbarClient) fragment).setToolbarHost(new OptionsMenuHandler() {
            // textSize is ignored here; the Toolbar keeps its own text style.
            @Override
            public void setTitle(String title, int textSize) {
                toolbar.setTitle(title);
            }

            @Override
            public void setSubtitle(String subtitle, int textSize) {
                toolbar.setSubtitle(subtitle);
            }

            @Override
            public void inflateMenu(Menu menu, MenuInflater inflater) {
                // The inflater is not used; the menu's items are copied into the toolbar, with
                // clicks going to this fragment.
                toolbar.setMenu(menu, fragment);
            }
        });
    }
}
