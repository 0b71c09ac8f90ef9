/*
 * Adapter that hands the three TextWatcher callbacks, together with itself, to static helpers in
 * TextChangeDefaults, and forwards each changed query to QueryHost.applyQuery along with the owner
 * it holds.
 */
package unnamed;

import android.text.Editable;

public final class TextChangeBridge implements QueryTextWatcher {
    /**
     * Set once in the constructor and passed along on every query change.
     */
    public final QueryHost owner;

    public TextChangeBridge(final QueryHost owner) {
        this.owner = owner;
    }

    @Override
    public void afterTextChanged(final Editable text) {
        TextChangeDefaults.afterTextChanged(this, text);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        TextChangeDefaults.beforeTextChanged(this, s, start, count, after);
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        TextChangeDefaults.onTextChanged(this, s, start, before, count);
    }

    @Override
    public final void onQueryChanged(final String query) {
        QueryHost.applyQuery(owner, query);
    }
}
