/*
 * Dialog that forwards content, view lookup, title, menu and lifecycle calls to an AppCompat
 * delegate, created on first use. The constructor replaces a zero theme id with the theme's dialog
 * attribute. Key events pass through KeyEventDispatcher, using a callback that leads back to the
 * base dispatch. Action-mode hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class CompatDialog extends BaseDialog implements CompatCallback {
    private androidx.appcompat.app.AppCompatDelegate delegate;
    private final androidx.core.view.KeyEventDispatcher.Component keyEventCallback;

    /**
     * Zero means no explicit theme: the dialogTheme attribute is resolved from the context's theme
     * and its resource id is used. Any other id is returned unchanged.
     */
    private static int resolveThemeId(Context context, int themeId) {
        if (themeId == 0) {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(ThemeAttrs.dialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }

    public CompatDialog(Context context, int themeId) {
        super(context, resolveThemeId(context, themeId));
        // KeyEventDispatcher calls this callback for the default path, which goes to the base
        // Dialog through dispatchKeyEventSuper.
        keyEventCallback = new androidx.core.view.KeyEventDispatcher.Component() {
            @Override
            public boolean superDispatchKeyEvent(KeyEvent event) {
                return dispatchKeyEventSuper(event);
            }
        };
        // The delegate is created here during construction and gets the same resolved theme id
        // that was passed to super, computed by a second resolveThemeId call.
        final androidx.appcompat.app.AppCompatDelegate delegate = getDelegate();
        delegate.O(resolveThemeId(context, themeId));
        delegate.z(null);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().e(view, params);
    }

    /**
     * No support action mode is ever started; callers get null.
     */
    @Override
    public CompatActionMode startSupportActionMode(CompatActionMode.Callback callback) {
        return null;
    }

    /**
     * The base dismiss runs first, then the delegate is notified.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        getDelegate().A();
    }

    @Override
    public void onSupportActionModeStarted(CompatActionMode mode) {
    }

    @Override
    public void onSupportActionModeFinished(CompatActionMode mode) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Passes the window's decor view, this dialog and the event to KeyEventDispatcher, with
        // keyEventCallback as the route to the base dispatch.
        final View decor = this.getWindow().getDecorView();
        return androidx.core.view.KeyEventDispatcher.dispatchKeyEvent(this.keyEventCallback, decor, this, event);
    }

    boolean dispatchKeyEventSuper(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public <T extends View> T findViewById(int viewId) {
        return getDelegate().l(viewId);
    }

    /**
     * Built lazily and cached, so every forwarding method shares one delegate instance.
     */
    public androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = androidx.appcompat.app.AppCompatDelegate.create(this, this);
        }
        return delegate;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().v();
    }

    public boolean performFeatureAction(int featureId) {
        return getDelegate().I(featureId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate is called both before and after super.onCreate, the second time with the
        // saved state. Keep this order around the base call.
        getDelegate().u();
        super.onCreate(savedInstanceState);
        getDelegate().z(savedInstanceState);
    }

    @Override
    protected void onStop() {
        // The base onStop runs before the delegate is told.
        super.onStop();
        getDelegate().F();
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().J(layoutResId);
    }

    /**
     * The title goes to both the base dialog and the delegate.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().K(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().L(view, params);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource id is resolved to a string, so the delegate receives text rather than an
        // id.
        getDelegate().setTitle(this.getContext().getString(titleId));
    }
}
