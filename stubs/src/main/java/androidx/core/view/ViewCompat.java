// Stands in for androidx.core.view.ViewCompat (AndroidX core), on the platform View.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

public class ViewCompat {

    protected ViewCompat() {
    }

    /**
     * Unlike AndroidX, which returns null below API 23, this calls View.getRootWindowInsets, an
     * API 23 method, directly.
     */
    public static WindowInsetsCompat getRootWindowInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : WindowInsetsCompat.toWindowInsetsCompat(insets);
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsetsCompat result = listener.onApplyWindowInsets(v, WindowInsetsCompat.toWindowInsetsCompat(insets));
            return result == null ? null : result.toWindowInsets();
        });
    }
}
