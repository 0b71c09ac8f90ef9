/*
 * Single-method callback that receives a view and window insets and returns insets.
 */
package unnamed;

import android.view.View;

public interface OnApplyInsetsListener {
    androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View v, androidx.core.view.WindowInsetsCompat insets);
}
