/*
 * Full-width popup that shows either a plain list of strings or the items of a Menu, with an
 * optional title or custom header. The inner layout inflates the popup, slides itself in, and on
 * wide screens shows side panels that, like the centre panel, close the popup when tapped.
 * setItems and setMenu both refill the same items list, so the last call wins. MenuAdapter renders
 * that list, and onItemClick reports a tap to the menu listener, the click listener or both, then
 * dismisses.
 */
package net.syronix.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.TabletLayoutStatus;
import unnamed.DisplayUtils;
import unnamed.TitledMenu;
import unnamed.HighlightDrawable;

//
// Fancy popup window with menu
//
public class ItemPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    // Content view
    private PopupContentLayout contentView;

    // Caller context
    private Context context;

    // Application settings
    private final TabletLayoutStatus settings;

    // Listeners
    private MenuItemListener itemListener;
    /**
     * Called with a null dialog and the tapped position for any row, menu or text.
     */
    private DialogInterface.OnClickListener dismissListener;

    // Views, adapters and data
    private TextView titleView;
    private ViewGroup menuContainer;
    private MenuAdapter listAdapter;
    /**
     * Holds CharSequence rows from setItems or MenuItem rows from setMenu; the adapter and click
     * handler branch on the runtime type.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Listener for menu items
     */
    public interface MenuItemListener {
        boolean onItemSelected(MenuItem item);
    }

    /**
     * Constructor
     */
    public ItemPopupWindow(Context context, TabletLayoutStatus settings) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.settings = settings;
        this.context = context;
        this.contentView = new PopupContentLayout(context);
        this.titleView = contentView.findViewById(R.id.title);
        this.menuContainer = contentView.findViewById(R.id.header);
        // Focusable and outside-touchable so touches outside can dismiss it; the window animation
        // is off because the content animates itself in initViews.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(this.contentView);
        setAnimationStyle(0);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Set items
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.contentView.bindItems(items);
        // The listener is kept even when items is null, in which case the list stays as it was.
        this.dismissListener = listener;
    }

    /**
     * Set menu items
     */
    public void setMenu(Menu menu) {
        this.contentView.bindMenu(menu);
        // A TitledMenu also supplies the title and, if it has one, a header view that replaces all
        // children of the header container.
        if (menu instanceof TitledMenu) {
            TitledMenu sm = (TitledMenu) menu;
            if (titleView != null) {
                titleView.setText(sm.getTitle());
            }
            View header = sm.getHeaderView();
            if (header != null) {
                // add custom view
                menuContainer.removeAllViews();
                menuContainer.addView(header);
            }
        }
    }

    /**
     * Set items listener
     */
    public void setItemListener(MenuItemListener listener) {
        itemListener = listener;
    }

    /**
     * Set popup title
     */
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
            // A title view without a parent has been displaced, for example by a header from
            // setMenu, so it is put back in place of the container's current children.
            if (titleView.getParent() == null && menuContainer != null) {
                // put the title view back
                menuContainer.removeAllViews();
                menuContainer.addView(titleView);
            }
        }
    }

    /**
     * Popup window content layout
     */
    class PopupContentLayout extends FrameLayout implements View.OnClickListener {

        // Views
        private View leftPanel;
        private View rightPanel;

        /**
         * Constructor
         */
        public PopupContentLayout(Context context) {
            super(context);
            initViews(context);
        }

        /**
         * Init layout views
         */
        private void initViews(Context ctx) {
            // Inflates into this frame itself, so the views found below are its descendants.
            inflate(ctx, R.layout.popup_menu, this);

            leftPanel = findViewById(R.id.left_panel);
            rightPanel = findViewById(R.id.right_panel);
            View impl = findViewById(R.id.center_panel);

            // click anywhere to dismiss
            leftPanel.setOnClickListener(this);
            rightPanel.setOnClickListener(this);
            impl.setOnClickListener(this);

            // init list view
            ListView list = findViewById(R.id.content);
            listAdapter = new MenuAdapter();
            if (list != null) {
                list.setAdapter(listAdapter);
                list.setOnItemClickListener(ItemPopupWindow.this);
            }

            measure(0, 0);
            // Starts below its resting place by its own measured height plus 48 dp per list entry,
            // then slides up and fades in over 200 ms; the adapter was just created, so its count
            // is still zero here.
            setTranslationY(getMeasuredHeight() + listAdapter.getCount() * DisplayUtils.dpToPx(48f));
            setAlpha(0.0f);
            animate().translationY(0).alpha(1.0f).setDuration(200);
        }

        /**
         * Bind popup window items
         */
        public void bindItems(CharSequence[] items) {
            if (items == null) {
                return;
            }
            // Replaces rather than appends; notifyDataSetInvalidated makes the list rebuild its
            // rows.
            ItemPopupWindow.this.items.clear();
            for (int i = 0; i < items.length; i++) {
                ItemPopupWindow.this.items.add(items[i]);
            }
            listAdapter.notifyDataSetInvalidated();
        }

        /**
         * Bind popup window menu items
         */
        public void bindMenu(Menu menu) {
            if (menu == null) {
                return;
            }
            ItemPopupWindow.this.items.clear();
            for (int i = 0; i < menu.size(); i++) {
                ItemPopupWindow.this.items.add(menu.getItem(i));
            }
            listAdapter.notifyDataSetInvalidated();
        }

        /**
         * Adjust left and right panels layout weight, returns false when there is no room for them
         */
        private boolean adjustPanelWeights(int widthDp) {

            // parameters
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) leftPanel.getLayoutParams();
            LinearLayout.LayoutParams rparams = (LinearLayout.LayoutParams) rightPanel.getLayoutParams();

            // width is a column count and total is how many 64 dp columns fit; each side panel
            // gets half of the leftover columns as weight. E.g. 1000 dp gives total 15, width 6
            // and side weights (15 - 6) / 2 = 4.5; 1440 dp gives 22, 9 and 6.5.
            int width = 6;
            int total = widthDp / 64;
            if (widthDp >= 1440) {
                width = 9;
            } else if (widthDp >= 1280) {
                width = 8;
            } else if (widthDp >= 960 || getMeasuredWidth() > getMeasuredHeight() || settings.isActive()) {
                width = 6;
            } else {
                return false;
            }

            // not enough space - skip side panels
            if (width > total) {
                // E.g. 350 dp wide in landscape gives total 5, fewer than the 6 columns needed, so
                // no panels are shown.
                return false;
            }

            // update panels and set layout params
            lparams.weight = rparams.weight = (total - width) / 2.0f;
            leftPanel.setLayoutParams(lparams);
            rightPanel.setLayoutParams(rparams);
            return true;
        }

        /**
         * Listener for popup click
         */
        @Override
        public void onClick(View view) {
            // Taps on any of the three panels close the popup; list rows are handled by
            // onItemClick instead.
            ItemPopupWindow.this.dismiss();
        }

        /**
         * Measurements
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final Resources res = getResources();
            // Converts measured pixels to dp, e.g. 1080 px at 480 dpi gives 360 dp.
            final int widthDp = (int) (160.0f * (float) getMeasuredWidth() / (float) res.getDisplayMetrics().densityDpi);
            if (adjustPanelWeights(widthDp)) {
                leftPanel.setVisibility(View.VISIBLE);
                rightPanel.setVisibility(View.VISIBLE);
            } else {
                leftPanel.setVisibility(View.GONE);
                rightPanel.setVisibility(View.GONE);
            }
            // Measures again because panel visibility and weights may have changed after the first
            // pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Adapter
     */
    private class MenuAdapter extends BaseAdapter {

        /**
         * Count
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Get item
         */
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Get view id
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Set view
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            if (view == null) {
                // Recycled rows are reused; a new row is inflated only when none is given.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.popup_menu_item, parent, false);
            }

            Object o = items.get(position);

            // update from menu
            if (o instanceof MenuItem) {
                MenuItem mi = ((MenuItem) o);

                TextView text = view.findViewById(R.id.content);
                if (text == null)
                    return view;

                // Menu rows mirror the item's enabled state, title and left icon; plain text rows
                // below set only the text.
                text.setEnabled(mi.isEnabled());
                text.setText(mi.getTitle());
                text.setCompoundDrawables(mi.getIcon(), null, null, null);
                // Each bind creates a fresh grey highlight background.
                text.setBackgroundDrawable(new HighlightDrawable(Color.GRAY));
            }

            // update from list
            if (o instanceof CharSequence) {
                CharSequence s = (CharSequence) o;

                TextView text = view.findViewById(R.id.content);
                if (text == null)
                    return view;

                text.setText(s);
                text.setBackgroundDrawable(new HighlightDrawable(Color.GRAY));
            }

            return view;
        }
    }

    /**
     * Item was selected
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        final Object o = items.get(pos);

        // notify item listener
        if (o instanceof MenuItem) {
            MenuItem item = (MenuItem) o;
            // A disabled menu item or a missing listener skips this step, but the tap still
            // reaches the click listener and the dismissal below.
            if (itemListener != null && item.isEnabled()) {
                itemListener.onItemSelected(item);
            }
        }

        // notify item click listener
        if (dismissListener != null) {
            dismissListener.onClick(null, pos);
        }

        // Every tap dismisses, and the value returned by onItemSelected is ignored.
        dismiss();
    }
}
