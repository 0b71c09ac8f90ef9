/*
 * Bridges an EditText to a chat details dialog. The TextWatcher callbacks are delegated, with this
 * watcher, to the shared TextChangeDefaults helpers. Each query passed to onQueryChanged is sent
 * with the stored dialog to its static onDescriptionChanged.
 */
package unnamed;

import android.text.Editable;

public final class ChatSearchWatcher implements QueryTextWatcher {

    public final ChatDetailsDialog fragment;

    public ChatSearchWatcher(ChatDetailsDialog fragment) {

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
     * Always targets the dialog captured at construction.
     */
    @Override public final void onQueryChanged(String query) {

        ChatDetailsDialog.onDescriptionChanged(fragment, query);
    }
}
