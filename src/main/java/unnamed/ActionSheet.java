/*
 * Builds and shows a one-action bottom sheet from values set through chained setters before it is
 * shown. initViews reads those fields once the layout exists and hides every part that was left
 * unset, so a caller sets only what it needs.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.channels.R;

/**
 * A small bottom sheet: a tinted icon, a title or message and one action button.
 */
public class ActionSheet extends BaseBottomSheetFragment {
    /**
     * Zero means no icon, which hides the icon view; the tint in colorRes is applied only together
     * with an icon.
     */
    private int iconRes;
    private int colorRes;
    private String title;
    private String message;
    private String actionText;
    private View.OnClickListener actionListener;

    public ActionSheet setIconAndColor(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        return this;
    }

    public ActionSheet setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActionSheet setMessage(String message) {
        this.message = message;
        return this;
    }

    public ActionSheet setAction(String text, View.OnClickListener listener) {
        this.actionText = text;
        this.actionListener = listener;
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.action_sheet;
    }

    @Override
    public String getScreenTitle() {
        return title;
    }

    /**
     * Title, message and button are each shown only when their text is non-null, so a sheet with
     * only a message shows no empty title row or button.
     */
    @Override
    protected void initViews() {
        ImageView icon = findView(R.id.sheet_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            if (colorRes != 0) {
                icon.setImageTintList(ColorStateList.valueOf(requireContext().getColor(colorRes)));
            }
        } else {
            hide(icon);
        }
        TextView titleView = findView(R.id.sheet_title);
        setViewVisible(titleView, title != null);
        titleView.setText(title);
        TextView messageView = findView(R.id.sheet_message);
        setViewVisible(messageView, message != null);
        messageView.setText(message);
        Button action = findView(R.id.sheet_action);
        setViewVisible(action, actionText != null);
        action.setText(actionText);
        // The listener is read at click time rather than when the view is built, so one set after
        // the views exist still runs; with none set, a tap does nothing.
        action.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onClick(v);
        });
    }
}
