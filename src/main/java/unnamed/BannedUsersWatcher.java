/*
 * Bridges an EditText to the banned-users search. The three TextWatcher callbacks are delegated,
 * with this watcher, to the shared TextChangeDefaults helpers. Each query given to onQueryChanged
 * goes to the fragment's static search handler.
 */
package unnamed;

import android.text.Editable;

import net.syronix.channels.ChatBannedUsersFragment;

public final class BannedUsersWatcher implements QueryTextWatcher {

    public final ChatBannedUsersFragment fragment;

    public BannedUsersWatcher(ChatBannedUsersFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) { TextChangeDefaults.afterTextChanged(this, s); }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        TextChangeDefaults.beforeTextChanged(this, s, start, count, after);
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        TextChangeDefaults.onTextChanged(this, s, start, before, count);
    }


    /**
     * The fragment captured at construction is the one passed on every call, so one watcher serves
     * exactly one fragment.
     */
    @Override public final void onQueryChanged(String query) {

        ChatBannedUsersFragment.handleSearchChanged(fragment, query);
    }
}
