package unnamed;

import net.syronix.channels.ChatCreateFragment;

public final class ChatCreateTextWatcher implements QueryTextWatcher {
    private final ChatCreateFragment fragment;

    public ChatCreateTextWatcher(ChatCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onQueryChanged(String query) {
        // Forwards every query change to the fragment's static search handler, passing the
        // fragment it was built with.
        ChatCreateFragment.handleSearchSubmit(fragment, query);
    }
}
