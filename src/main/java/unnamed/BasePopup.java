package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A focusable popup of the activity whose content the subclass builds in onCreateView; a touch
 * outside closes it.
 */
public abstract class BasePopup extends PopupWindow {
    protected final Activity activity;

    public BasePopup(Activity activity) {
        super(activity);
        this.activity = activity;
        // Called from this constructor, before subclass fields are initialized, so onCreateView
        // may rely on activity but not on its own fields.
        setContentView(onCreateView());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // With outside touch enabled, a background is what lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    protected abstract View onCreateView();
}
