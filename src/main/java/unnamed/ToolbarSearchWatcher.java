/*
 * A search-field TextWatcher: afterTextChanged goes through TextChangeDefaults, which turns the
 * text (null becomes "") into a query and calls onQueryChanged, which passes it with this
 * watcher's panel to ToolbarPanel.dispatchText. The before and on-change callbacks do nothing.
 */
package unnamed;

import android.text.Editable;

/**
 * Forwards the toolbar's search field text to its toolbar panel.
 */
public final class ToolbarSearchWatcher implements QueryTextWatcher {
    public final ToolbarPanel panel;

    public ToolbarSearchWatcher(ToolbarPanel panel) {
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
        // This runs after every edit, so the panel receives each intermediate query, including the
        // empty one when the field is cleared.
        ToolbarPanel.dispatchText(panel, query);
    }
}
