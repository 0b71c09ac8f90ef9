// Stands in for androidx.core.view.WindowInsetsCompat (AndroidX core), wrapping the platform WindowInsets.
package androidx.core.view;

import android.view.WindowInsets;

public class WindowInsetsCompat {

    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    public boolean isVisible(int typeMask) {
        // isVisible here and WindowInsets.Type in Type are platform API 30 calls, whereas AndroidX
        // also answers on older levels.
        return insets.isVisible(typeMask);
    }

    public static final class Type {

        private Type() {
        }

        public static int ime() {
            return WindowInsets.Type.ime();
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
