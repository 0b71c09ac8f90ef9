/*
 * Subclass of m whose M override runs the superclass logic first and then makes the same call,
 * with the same value, on the result of i0() cast to e.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.view.menu.e;
import androidx.appcompat.view.menu.g;
import androidx.appcompat.view.menu.m;

public class SubMenuWrapper extends m {

    public SubMenuWrapper(Context context, ParentMenu menu, g item) {
        super(context, menu, item);
    }

    @Override
    public void M(boolean value) {
        super.M(value);

        // The cast throws ClassCastException if i0() returns an object that is not an e.
        e parentMenu = (e) i0();
        parentMenu.M(value);
    }
}
