package unnamed;

import net.syronix.channels.ChatPropertiesFragment;

public final class ChatPropertiesWatcher implements QueryTextWatcher {

    public final ChatPropertiesFragment fragment;

    public ChatPropertiesWatcher(ChatPropertiesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Each query change is passed to the fragment's description handler through its static
     * accessor.
     */
    @Override
    public final void onQueryChanged(String query) {
        ChatPropertiesFragment.accessOnDescriptionTextChanged(fragment, query);
    }
}
