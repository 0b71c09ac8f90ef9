/*
 * Adapts a text field's edits to one search target. Each constructor binds that target's static
 * dispatch method into a Consumer. The three TextWatcher callbacks are handed to
 * TextChangeDefaults together with this watcher, and onQueryChanged passes each query to the bound
 * Consumer.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatGroupConstructor;

/**
 * Forwards a search field's text to the chat search panel, users panel, members dialog or group
 * constructor that owns it.
 */
public final class SearchTextWatcher implements QueryTextWatcher {
    /**
     * Set once by whichever constructor ran. The lambda captures the panel or fragment, so the
     * target stays reachable as long as this watcher is.
     */
    private final java.util.function.Consumer<String> target;

    public SearchTextWatcher(ChatSearchPanel panel) {
        this.target = query -> ChatSearchPanel.dispatchTextChanged(panel, query);
    }

    public SearchTextWatcher(ChatUsersPanel panel) {
        this.target = query -> ChatUsersPanel.dispatchSearchText(panel, query);
    }

    public SearchTextWatcher(ChatUsersDialogFragment fragment) {
        this.target = query -> ChatUsersDialogFragment.updateSearchText(fragment, query);
    }

    public SearchTextWatcher(ChatGroupConstructor fragment) {
        this.target = query -> ChatGroupConstructor.notifySearchTextChanged(fragment, query);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes this watcher along, so the shared handling works on this instance and its bound
        // target.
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
        target.accept(query);
    }
}
