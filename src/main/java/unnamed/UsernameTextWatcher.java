/*
 * Connects the new chat's username field to its create screen: the three TextWatcher callbacks
 * pass on to TextChangeDefaults, and onQueryChanged hands the query to the fragment.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatCreateFragment;

/**
 * Forwards the new chat's username field text to its create screen.
 */
public final class UsernameTextWatcher implements QueryTextWatcher {
    public final ChatCreateFragment fragment;

    public UsernameTextWatcher(ChatCreateFragment fragment) {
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

    @Override
    public final void onQueryChanged(String query) {
        // The handler is static, so the fragment fixed at construction is passed in as the one to
        // be told.
        ChatCreateFragment.onUsernameTextChanged(fragment, query);
    }
}
