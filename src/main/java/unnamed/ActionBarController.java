/*
 * Drives a fragment's custom action bar. It fills a container view with icon and text commands
 * from a Menu, moves the remaining items into an overflow popup, and sets the title text and
 * color. inflateMenu is the entry point: it clears the container, lays out the first items, and
 * when items are left over it hands the menu to overflowAdapter and adds an overflow button. That
 * button opens a ListPopupMenu with this controller as listener, so onItemSelected maps the chosen
 * row back through the same adapter. Views are found by id through findFragmentView on every call,
 * using the ids the subclass passes to the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import net.syronix.common.ui.BaseActivity;
import net.syronix.common.ui.RobotoTextView;
import net.syronix.metatrader4.R;

public abstract class ActionBarController extends MenuItemRenderer implements ListPopupMenu.OnItemSelectedListener, ChatTitleBar {

    /**
     * Id of the ViewGroup that receives the command views. It is looked up again on each
     * getMenuContainer call.
     */
    private final int menuContainerId;

    private final int titleViewId;

    /**
     * Used both as the view id of the overflow button and to find that button again as the popup
     * anchor.
     */
    private final int overflowButtonId;

    /**
     * Number of menu positions considered for the bar. It is also the default index where the
     * overflow starts.
     */
    private final int maxVisibleItems;

    /**
     * Created on the first overflow and reused by later inflateMenu calls. onItemSelected ignores
     * selections while it is null.
     */
    private OverflowAdapter overflowAdapter;

    private final PopupPresenter popupPresenter;

    public ActionBarController(int maxVisibleItems, int titleViewId, int menuContainerId, int overflowButtonId, Fragment fragment, PopupPresenter popupPresenter) {
        super(fragment, R.drawable.customtitle_icon);
        this.titleViewId = titleViewId;
        this.menuContainerId = menuContainerId;
        this.overflowButtonId = overflowButtonId;
        this.maxVisibleItems = maxVisibleItems;
        this.popupPresenter = popupPresenter;
    }

    /**
     * Returns without showing anything when there is no host context or the host is not a
     * BaseActivity. The offsets are -offset and offset minus the anchor height. For example, at
     * density 2 offset is 16 px, and with a 96 px anchor the call passes -16 and -80.
     */
    private void showOverflowPopup(final ListPopupMenu.OnItemSelectedListener listener, View view) {
        Context context = getHostContext();
        if (context == null) {
            return;
        }
        if (!(context instanceof BaseActivity)) {
            return;
        }

        ListPopupMenu popup = new ListPopupMenu(context);
        popup.setAdapter(this.overflowAdapter);
        popup.setItemListener(listener);

        int offset = (int) DisplayUtils.dpToPx(8.0F);
        View anchor = findFragmentView(this.overflowButtonId);
        this.popupPresenter.showPopup(popup, anchor, -offset, offset - anchor.getHeight());
    }

    @Override
    public void showTitle(String text, int textSize) {
        // Text size is set in sp unless DisplayUtils reports fixed text sizes. tintTitle then
        // recolors both the title and the back icon.
        final TextView txt = this.getTitleView();

        if (txt != null) {
            txt.setText(text);
            if (!DisplayUtils.hasFixedTextSize()) {
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            tintTitle(R.color.nav_bar_text);
        }
    }

    @Override
    public void setTitle(String title, int textSize) {
        showTitle(title, textSize);
    }

    @Override
    public void setSubtitle(String subtitle, int textSize) {
        showSubtitle(subtitle, textSize);
    }

    @Override
    public void inflateMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated calls from stacking duplicate commands. The later addView
        // calls request a new layout.
        ViewGroup v = this.getMenuContainer();
        if (v != null) {
            v.removeAllViewsInLayout();
        }

        // A null menu leaves the bar empty, or untouched if the container is missing.
        if (menu == null || v == null) {
            return;
        }

        v.setVisibility(menu.size() == 0 ? View.GONE : View.VISIBLE);

        // For example, with maxVisibleItems 6 and 9 menu items, only positions 0 to 5 are laid out
        // here.
        int count = Math.min(this.maxVisibleItems, menu.size());
        boolean hasIcons = false;
        int lastItem = -1;

        for (int i = 0; i < count; i++) {
            final MenuItem item = menu.getItem(i);
            // Null items and items with neither an icon nor a title are skipped, but they still
            // use up one of the count positions.
            if (item != null) {
                final Drawable icon = item.getIcon();
                if (icon != null) {
                    addAction(
                            getHostContext(),
                            this.getMenuContainer(),
                            item,
                            icon,
                            item.getItemId(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionBarController.this.onFragmentMenuItemSelected(item);
                                }
                            });
                    hasIcons = true;
                    continue;
                }

                if (item.getTitle() != null) {
                    // a text command after an icon command starts the overflow menu
                    if (hasIcons) {
                        // The cut point for the overflow. With icons at 0 and 1 and a text item at
                        // 2, lastItem is 2 and items from 2 onward go to the popup, even if count
                        // allows more.
                        lastItem = i;
                        break;
                    }

                    this.addTextCommand(
                            item, item.getTitle(), item.getItemId(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActionBarController.this.onFragmentMenuItemSelected(item);
                                }
                            });
                }
            }
        }

        v.setVisibility(menu.size() > 0 ? View.VISIBLE : View.GONE);

        // Without a cut, the overflow starts at maxVisibleItems, not at count. With 4 items and
        // max 6, 4 > 6 is false and no overflow button is added; with 9 items, the overflow starts
        // at 6.
        if (lastItem < 0) {
            lastItem = this.maxVisibleItems;
        }
        if (menu.size() > lastItem) {
            if (this.overflowAdapter == null) {
                this.overflowAdapter = new OverflowAdapter(this.getHostContext());
            }
            // The adapter is refreshed with the current menu and the index where the overflow
            // starts.
            this.overflowAdapter.setMenu(menu, lastItem);

            IconLoader ic = new IconLoader(this.getHostContext());
            final Drawable drawable = ic.getIcon(R.drawable.ic_menu_more);

            // The overflow button has no MenuItem and takes overflowButtonId as its view id, which
            // is how showOverflowPopup finds its anchor.
            addAction(
                    this.getHostContext(),
                    this.getMenuContainer(),
                    null,
                    drawable,
                    this.overflowButtonId,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showOverflowPopup(ActionBarController.this, view);
                        }
                    });
        }
    }

    @Override
    public void onItemSelected(int itemIndex) {
        if (this.overflowAdapter == null) {
            return;
        }
        final Object item = this.overflowAdapter.getItem(itemIndex);
        if (item instanceof MenuItem && ((MenuItem) item).isEnabled()) {
            onFragmentMenuItemSelected((MenuItem) item);
        }
    }

    @Override
    public void tintTitle(int color) {
        TextView t = getTitleView();
        if (t != null) {
            t.setTextColor(ContextCompat.getColor(t.getContext(), color));
        }

        ImageView back = (ImageView) findFragmentView(R.id.actionbar_back_icon);
        if (back != null) {
            back.setColorFilter(ContextCompat.getColor(back.getContext(), color));
        }
    }

    /**
     * Wraps a text view in a RelativeLayout whose view id is containerId. Nothing is added when
     * the title is null or the container is missing. The click listener is attached only for a
     * non-null, enabled item.
     */
    protected void addTextCommand(
            MenuItem item, CharSequence title, int containerId, View.OnClickListener clickListener) {
        if (title == null) {
            return;
        }

        final RobotoTextView text = new RobotoTextView(getHostContext());
        RelativeLayout v = new RelativeLayout(getHostContext());
        final ViewGroup container = this.getMenuContainer();

        if (container == null) {
            return;
        }

        v.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setGravity(Gravity.CENTER);
        if (item != null && item.isEnabled()) {
            v.setOnClickListener(clickListener);
        }
        v.setId(containerId);
        v.setBackgroundResource(R.drawable.customtitle_icon);

        text.setTextColor(getHostContext().getResources().getColorStateList(R.color.action_command_text));

        text.setText(title);
        text.setTypeface(TypefaceCache.getTypeface(1, getHostContext()));
        text.setAllCaps(true);
        // The padding is 8 dp converted to pixels, for example 24 px at density 3.
        int padding = (int) (DisplayUtils.getDensity() * 8);
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(14f);
        if (item != null) {
            text.setEnabled(item.isEnabled());
        }

        v.addView(text);

        container.addView(v);
    }

    /**
     * A NullPointerException from the lookup is turned into null, which callers treat as having no
     * container. Other exceptions, such as a failed cast, still propagate.
     */
    protected ViewGroup getMenuContainer() {
        try {
            return (ViewGroup) findFragmentView(menuContainerId);
        } catch (NullPointerException e) {
            return null;
        }
    }

    protected TextView getTitleView() {
        try {
            return (TextView) findFragmentView(titleViewId);
        } catch (NullPointerException e) {
            return null;
        }
    }
}
