/*
 * Shows the list of news categories, with one row for favorites and one for all categories.
 * Tapping either row sets the view's favorites mode and asks the navigator to open the news
 * screen. Between onStart and onStop the fragment subscribes newsListener to terminal channel
 * 5000, and each notification refreshes the list. onStart restores the favorites mode from the
 * terminal, and onStop writes the chosen categories back to it before unsubscribing.
 */
package net.syronix.metatrader4.ui.news.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.terminal.TerminalInstance;

import unnamed.CategoriesView;
import unnamed.PageController;
import unnamed.ScreenNavigator;

public class NewsCategoriesFragment extends NewsCategoriesFragmentBase
        implements View.OnClickListener {

    PageController navigator;

    // News categories list
    private       CategoriesView categoriesView = null;

    // Fragment is listening about news notifications
    private final ScreenNavigator newsListener = (id, flag, param) -> onNewsUpdate(id, flag, param);

    // Constructor
    public NewsCategoriesFragment() {
        super(2);
    }

    // Refresh news categories list
    private void refreshCategories() {
        categoriesView.refresh();
    }

    // News update notification
    private void onNewsUpdate(final int id, final int flag, final Object param) {
        final Activity activity = getActivity();
        if (activity == null) return;
        // The refresh is posted to the UI thread because views may only be touched there. It is
        // skipped once the fragment is detached and has no activity.
        activity.runOnUiThread(() -> refreshCategories());
    }

    ///
    /// Fragment Lifecycle
    ///

    // Create view
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The categories view is built in code rather than inflated into the container. The
        // favorites row and the categories row each get this fragment as click listener only if
        // the view contains them.
        categoriesView = new CategoriesView(getActivity());

        ViewGroup view = (ViewGroup) categoriesView.findViewById(R.id.layout_favorites);
        if (view != null)
            view.setOnClickListener(this);

        view = (ViewGroup) categoriesView.findViewById(R.id.layout_categories);
        if (view != null)
            view.setOnClickListener(this);

        return categoriesView;
    }

    // Show fragment and subscribe to news updates
    @Override
    public void onStart() {
        super.onStart();
        showActionBar();
        setTitle(getString(R.string.categories));
        refreshCategories();
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            // The fragment subscribes on channel 5000, the same id that onStop unsubscribes from.
            // It also takes from the terminal whether the view should show favorites.
            terminal.subscribe((short) 5000, newsListener);
            categoriesView.setFavorites(terminal.newsNeedFavorites());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        int id = v.getId();
        // Either row sets the favorites mode and then opens the news screen. Clicks on any other
        // view return without navigating.
        if (id == R.id.layout_categories) {
            categoriesView.setFavorites(false);
        } else if (id == R.id.layout_favorites) {
            categoriesView.setFavorites(true);
        } else
            return;

        navigator.sendCommand(R.id.content, R.id.nav_news, null);
    }

    // Store selected categories and unsubscribe from news updates
    @Override
    public void onStop() {
        super.onStop();
        TerminalInstance terminal = TerminalInstance.getInstance();
        if (terminal != null) {
            // The selected categories go back to the terminal before unsubscribing. Both steps are
            // skipped when no terminal instance exists.
            terminal.newsSetCategories(categoriesView.getCategories());
            terminal.unsubscribe((short) 5000, newsListener);
        }
    }
}
