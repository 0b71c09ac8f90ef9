/*
 * Adapts tab selection to a fragment: onTabSelected hands the tab to
 * ChatCreateFragmentNew.dispatchTabSelected, and the other events fall to TabChangeListener's
 * no-op defaults.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

import net.syronix.channels.ChatCreateFragmentNew;

/**
 * Passes every tab selection straight to the fragment's static handler.
 */
public final class TabSelectedListener implements TabChangeListener {

    public final ChatCreateFragmentNew fragment;

    public TabSelectedListener(ChatCreateFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The fragment is passed in explicitly because the handler is static.
        ChatCreateFragmentNew.dispatchTabSelected(fragment, tab);
    }
}
