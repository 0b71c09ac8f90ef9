/*
 * Adapts tab-selection events into a static callback on ChatCreateFragment, handing over the
 * stored fragment together with the selected tab.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

import net.syronix.channels.ChatCreateFragment;

public final class ChatCreateTabListener implements TabChangeListener {

    public final ChatCreateFragment fragment;

    /**
     * Forwards tab changes to the given {@link ChatCreateFragment}.
     */
    public ChatCreateTabListener(ChatCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // The static method takes the fragment explicitly as its first argument instead of being
        // called on it.
        ChatCreateFragment.onTabSelected(fragment, tab);
    }
}
