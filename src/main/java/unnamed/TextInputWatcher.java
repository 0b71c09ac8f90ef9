/*
 * Text watcher bound to a ChatDetailsDialog. It passes the three standard text-change callbacks,
 * along with itself, to the static TextChangeDefaults helpers. It forwards each new query string,
 * with the owner, to the dialog's static onInviteLinkChanged.
 */
package unnamed;

import android.text.Editable;

public final class TextInputWatcher implements QueryTextWatcher {
    public final ChatDetailsDialog owner;
    
    public TextInputWatcher(final ChatDetailsDialog owner) {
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
        ChatDetailsDialog.onInviteLinkChanged(this.owner, s);
    }
}
