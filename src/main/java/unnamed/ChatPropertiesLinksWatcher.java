/*
 * A text watcher for the links field of a chat's properties screen: each of the three TextWatcher
 * callbacks is handed to TextChangeDefaults along with this watcher, and a changed query goes to
 * ChatPropertiesFragment.onLinksChange together with the fragment given at construction.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatPropertiesFragment;

/**
 * Forwards the chat's links field text to its properties screen.
 */
public final class ChatPropertiesLinksWatcher implements QueryTextWatcher {
    public final ChatPropertiesFragment fragment;

    public ChatPropertiesLinksWatcher(ChatPropertiesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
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

    /**
     * The fragment comes from a final field, so every query reaches the screen the watcher was
     * built for.
     */
    @Override
    public final void onQueryChanged(String query) {
        ChatPropertiesFragment.onLinksChange(fragment, query);
    }
}
