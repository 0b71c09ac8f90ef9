// Stands in for androidx.appcompat.widget.Toolbar (AppCompat), on the platform LinearLayout and PopupMenu.
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.view.MenuProvider;

import com.android.internal.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar with, from start to end: a navigation button, the title and subtitle, the views declared
 * inside it in XML, the menu's action items and an overflow button for the other items. The menu
 * is built by the registered MenuProviders and rebuilt on invalidateMenu().
 */
public class Toolbar extends LinearLayout {

    private final ImageButton navButton;
    private final LinearLayout titleBlock;
    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout menuView;
    private final ImageButton overflowButton;
    private final PopupMenu menuHolder;
    private final List<MenuProvider> providers = new ArrayList<>();
    private final List<MenuItem> overflowItems = new ArrayList<>();

    public Toolbar(Context context, AttributeSet attrs) {
        // This stub does not read the toolbar's own XML attributes, such as title, subtitle and
        // navigationIcon, which AppCompat's Toolbar applies, so set them through the setters.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);

        navButton = new ImageButton(context);
        navButton.setBackground(null);
        navButton.setVisibility(GONE);
        super.addView(navButton, -1, new LayoutParams(size, size));

        titleBlock = new LinearLayout(context);
        titleBlock.setOrientation(VERTICAL);
        titleBlock.setVisibility(GONE);
        titleView = new TextView(context);
        titleView.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Title);
        titleView.setSingleLine(true);
        subtitleView = new TextView(context);
        subtitleView.setTextAppearance(android.R.style.TextAppearance_Material_Widget_Toolbar_Subtitle);
        subtitleView.setSingleLine(true);
        subtitleView.setVisibility(GONE);
        titleBlock.addView(titleView);
        titleBlock.addView(subtitleView);
        super.addView(titleBlock, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
        menuView.setGravity(Gravity.CENTER_VERTICAL);
        overflowButton = new ImageButton(context);
        overflowButton.setBackground(null);
        overflowButton.setImageResource(android.R.drawable.ic_menu_more);
        overflowButton.setVisibility(GONE);
        overflowButton.setOnClickListener(v -> showOverflow());
        super.addView(menuView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        menuHolder = new PopupMenu(context, overflowButton);
        menuHolder.setOnMenuItemClickListener(this::dispatchMenuItemSelected);
    }

    /** Views declared inside the toolbar go before the menu; a match_parent one takes the free width. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        LayoutParams lp = params instanceof LayoutParams ? (LayoutParams) params : generateLayoutParams(params);
        if (lp.width == LayoutParams.MATCH_PARENT) {
            lp.width = 0;
            lp.weight = 1f;
        }
        int menuIndex = indexOfChild(menuView);
        if (menuIndex >= 0 && (index < 0 || index > menuIndex)) {
            index = menuIndex;
        }
        super.addView(child, index, lp);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // An empty title hides the subtitle as well, because both share one block; in AppCompat's
        // Toolbar the subtitle still shows on its own.
        titleBlock.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setNavigationIcon(Drawable icon) {
        navButton.setImageDrawable(icon);
        navButton.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navButton.setOnClickListener(listener);
    }

    public void addMenuProvider(MenuProvider provider) {
        providers.add(provider);
        invalidateMenu();
    }

    public void removeMenuProvider(MenuProvider provider) {
        providers.remove(provider);
        invalidateMenu();
    }

    /** Rebuilds the menu from the providers and shows it. */
    public void invalidateMenu() {
        Menu menu = menuHolder.getMenu();
        MenuInflater inflater = menuHolder.getMenuInflater();
        menu.clear();
        for (MenuProvider provider : new ArrayList<>(providers)) {
            provider.onCreateMenu(menu, inflater);
        }
        for (MenuProvider provider : new ArrayList<>(providers)) {
            provider.onPrepareMenu(menu);
        }
        showMenu(menu);
    }

    private void showMenu(Menu menu) {
        menuView.removeAllViews();
        overflowItems.clear();
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            View actionView = item.getActionView();
            // Every item that asks for an action button gets one here, however narrow the bar;
            // AppCompat moves ifRoom items that do not fit into the overflow.
            boolean action = actionView != null
                    || (item instanceof MenuItemImpl && (((MenuItemImpl) item).requiresActionButton()
                            || ((MenuItemImpl) item).requestsActionButton()));
            if (!action) {
                overflowItems.add(item);
                continue;
            }
            if (actionView != null) {
                if (actionView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) actionView.getParent()).removeView(actionView);
                }
                menuView.addView(actionView);
                continue;
            }
            View button;
            if (item.getIcon() != null) {
                ImageButton image = new ImageButton(getContext());
                image.setBackground(null);
                image.setImageDrawable(item.getIcon());
                image.setContentDescription(item.getTitle());
                button = image;
                menuView.addView(button, new LayoutParams(size, size));
            } else {
                TextView text = new TextView(getContext());
                text.setText(item.getTitle());
                text.setAllCaps(true);
                text.setGravity(Gravity.CENTER);
                int pad = size / 4;
                text.setPadding(pad, 0, pad, 0);
                button = text;
                menuView.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            button.setEnabled(item.isEnabled());
            int id = item.getItemId();
            button.setOnClickListener(v -> menu.performIdentifierAction(id, 0));
        }
        if (!overflowItems.isEmpty()) {
            menuView.addView(overflowButton, new LayoutParams(size, size));
            overflowButton.setVisibility(VISIBLE);
        }
    }

    private void showOverflow() {
        PopupMenu popup = new PopupMenu(getContext(), overflowButton);
        for (MenuItem item : overflowItems) {
            popup.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                    .setCheckable(item.isCheckable())
                    .setChecked(item.isChecked())
                    .setEnabled(item.isEnabled());
        }
        Menu menu = menuHolder.getMenu();
        popup.setOnMenuItemClickListener(clicked -> menu.performIdentifierAction(clicked.getItemId(), 0));
        popup.show();
    }

    private boolean dispatchMenuItemSelected(MenuItem item) {
        for (MenuProvider provider : new ArrayList<>(providers)) {
            if (provider.onMenuItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
