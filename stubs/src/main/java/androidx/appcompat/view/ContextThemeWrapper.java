// Stands in for androidx.appcompat.view.ContextThemeWrapper (AppCompat), on the platform ContextThemeWrapper.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {

    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
