package unnamed;

import android.text.Editable;

/**
 * Forwards the chat search field's text to its search panel.
 */
public final class SearchTextWatcher implements QueryTextWatcher {
    public final ChatSearchPanel panel;

    public SearchTextWatcher(ChatSearchPanel panel) {
        this.panel = panel;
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
        ChatSearchPanel.dispatchTextChanged(panel, query);
    }
}
