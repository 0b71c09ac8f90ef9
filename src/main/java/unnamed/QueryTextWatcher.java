/*
 * Text watcher that adds one callback receiving the query string.
 */
package unnamed;

import android.text.TextWatcher;

public interface QueryTextWatcher extends TextWatcher {
    void onQueryChanged(String query);
}
