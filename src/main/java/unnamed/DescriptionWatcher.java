/*
 * Text watcher for the chat details dialog's description field: the three TextWatcher callbacks
 * are handed to TextChangeDefaults, and onQueryChanged passes the new text to the dialog.
 */
package unnamed;

import android.text.Editable;

/**
 * Forwards the chat details dialog's description field text to the dialog, which refreshes Save.
 */
public final class DescriptionWatcher implements QueryTextWatcher {
    /**
     * The dialog the changed text is reported to.
     */
    public final ChatDetailsDialog owner;

    public DescriptionWatcher(final ChatDetailsDialog owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        TextChangeDefaults.afterTextChanged(this, editable);
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        TextChangeDefaults.beforeTextChanged(this, charSequence, start, count, after);
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        TextChangeDefaults.onTextChanged(this, charSequence, start, before, count);
    }

    @Override
    public final void onQueryChanged(final String s) {
        // The text goes to the dialog's static onNameChanged, with the owner passed in explicitly.
        ChatDetailsDialog.onNameChanged(this.owner, s);
    }
}
