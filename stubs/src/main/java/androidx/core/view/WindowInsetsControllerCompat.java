// Stands in for androidx.core.view.WindowInsetsControllerCompat (AndroidX core), on the platform WindowInsetsController.
package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {

    private final Window window;

    /**
     * Ignores view, and show and hide act only through Window.getInsetsController, an API 30
     * method; AndroidX also works on older levels.
     */
    public WindowInsetsControllerCompat(Window window, View view) {
        this.window = window;
    }

    public void show(int types) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.show(types);
        }
    }

    public void hide(int types) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) {
            controller.hide(types);
        }
    }
}
