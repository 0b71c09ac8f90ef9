/*
 * Forwards query changes from a text field to the chat-creation fragment's search handler. The
 * three standard TextWatcher callbacks delegate to TextChangeDefaults, passing this watcher along.
 */
package unnamed;

import net.syronix.channels.ChatCreateFragment;

public final class ChatCreateTextWatcher implements QueryTextWatcher {
    private final ChatCreateFragment fragment;

    public ChatCreateTextWatcher(ChatCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(android.text.Editable s) {
        TextChangeDefaults.afterTextChanged(this, s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextChangeDefaults.onTextChanged(this, s, start, before, count);
    }

    @Override
    public final void onQueryChanged(String query) {
        // Static handler that takes the fragment explicitly; the watcher holds the fragment from
        // construction.
        ChatCreateFragment.onSearchTextChanged(fragment, query);
    }
}
