/*
 * Adapts the chat properties screen's invite link field to QueryTextWatcher. Each of the three
 * TextWatcher callbacks is handed to TextChangeDefaults together with this watcher, and
 * onQueryChanged passes the query text on to the fragment it was built with.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatPropertiesFragment;

/**
 * Forwards the chat's invite link field text to its properties screen.
 */
public final class InviteLinkTextWatcher implements QueryTextWatcher {
    public final ChatPropertiesFragment fragment;

    public InviteLinkTextWatcher(ChatPropertiesFragment fragment) {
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
        // This is a static method that takes the fragment as its first argument, so this watcher's
        // field is the fragment that receives the change.
        ChatPropertiesFragment.onInviteLinkChange(fragment, query);
    }
}
