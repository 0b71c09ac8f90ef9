/*
 * Shows a list in a popup window placed just below an anchor view. The inflated list is the
 * popup's content. Tapping an item reports its position to the optional listener and closes the
 * popup, and a touch outside also closes it. showAsDropDown computes the anchor's bottom-left on
 * screen, shows the popup there and then hides the soft keyboard. The adapter and listener are
 * supplied after construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.syronix.metatrader4.R;

/**
 * list popup menu
 */
public class ListPopupMenu extends PopupWindow implements View.OnTouchListener, AdapterView.OnItemClickListener  {
    private ListView listView;
    private OnItemSelectedListener itemListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }

    public ListPopupMenu(Context context) {
        super(context);

        listView = (ListView) View.inflate(context, R.layout.popup_list, null);
        if (listView == null)
            return;

        setContentView(listView);
        // Routes touches through onTouch. Outside-touchable lets touches beyond the window arrive
        // there as ACTION_OUTSIDE.
        setTouchInterceptor(this);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animations_PopDownMenu_Right);

        listView.setOnItemClickListener(this);

        // Reuses the window's existing background drawable rather than supplying a new one.
        Drawable drawable = getBackground();
        // Fully opaque background; alpha must stay within the 0-255 range.
        drawable.setAlpha(255);
        setBackgroundDrawable(drawable);

        // Both dimensions wrap the list content instead of using fixed sizes.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set adapter
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * Set item click listener
     */
    public void setItemListener(OnItemSelectedListener listener) {
        itemListener = listener;
    }

    /**
     * Handle item select
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener gets the row position, not the adapter id; for example, tapping the third
        // row reports 2.
        if (itemListener != null)
            itemListener.onItemSelected(position);
        // The popup closes after every selection, even when no listener is set.
        if (isShowing())
            dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only outside touches are consumed. Returning false lets touches inside the popup reach
        // the list.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Show popup below the view
     */
    @Override
    public void showAsDropDown(View view) {
        // A null anchor shows nothing and leaves the keyboard alone.
        if (view == null)
            return;

        // getLocationOnScreen fills x then y, and adding the height moves y to the anchor's bottom
        // edge. For example, an anchor at (40, 300) that is 48 tall places the popup at (40, 348).
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        loc[1] += view.getHeight();
        // TOP|LEFT gravity makes those numbers absolute screen offsets, replacing the framework's
        // usual drop-down placement.
        super.showAtLocation(view, Gravity.TOP | Gravity.LEFT, loc[0], loc[1]);

        Context context = view.getContext();
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
