package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatMessagesFragment;

/**
 * Hands the chat screen's message field text to the screen, which stores it as the draft.
 */
public final class MessageInputWatcher implements QueryTextWatcher {
    private final ChatMessagesFragment fragment;

    public MessageInputWatcher(ChatMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged acts, with the whole text, so the draft always matches the field's
        // full content.
        onQueryChanged(s.toString());
    }

    @Override
    public void onQueryChanged(String query) {
        // The screen's static dispatch takes the fragment explicitly.
        ChatMessagesFragment.dispatchTextChanged(fragment, query);
    }
}
