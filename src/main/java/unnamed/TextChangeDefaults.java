package unnamed;

import android.text.Editable;

/**
 * The shared TextWatcher callbacks of the QueryTextWatcher classes: the edited text is handed on
 * as the new query once it has changed; the other callbacks do nothing.
 */
public final class TextChangeDefaults {

    private TextChangeDefaults() {
    }

    public static void afterTextChanged(QueryTextWatcher watcher, Editable text) {
        // A null Editable becomes an empty query, so onQueryChanged never gets null.
        watcher.onQueryChanged(text == null ? "" : text.toString());
    }

    public static void beforeTextChanged(QueryTextWatcher watcher, CharSequence s, int start, int count, int after) {
    }

    public static void onTextChanged(QueryTextWatcher watcher, CharSequence s, int start, int before, int count) {
    }
}
