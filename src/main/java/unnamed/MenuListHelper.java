package unnamed;

import android.content.Context;
import android.widget.ListView;

import net.syronix.metatrader4.R;

/**
 * The tablet side menu: lists the tablet pages; a tap opens the page in the main pane and tells
 * the listener, and the page on screen is highlighted.
 */
public class MenuListHelper {

    /** Hears which side menu item was tapped. */
    public interface OnItemSelectedListener {
        void onItemSelected(int itemId);
    }

    private final ListView menuList;
    private final DrawerAdapter adapter;

    public MenuListHelper(ListView menuList, final PageController router, Context context,
                          final OnItemSelectedListener listener) {
        this.menuList = menuList;
        this.adapter = new DrawerAdapter(context, null, null);
        menuList.setAdapter(adapter);
        menuList.setOnItemClickListener((parent, view, position, id) -> {
            final int itemId = adapter.getIdAt(position);
            // An id of 0 marks an entry that is no page; its tap is ignored and the listener is
            // not told.
            if (itemId == 0) {
                return;
            }
            if (listener != null) {
                // The listener hears every tap, including one on the page already shown.
                listener.onItemSelected(itemId);
            }
            // The page already on screen is not requested again.
            if (router != null && itemId != adapter.getSelectedDestination()) {
                router.requestPage(R.id.content, itemId, null, null);
            }
        });
    }

    /** Highlights the item of the page on screen. */
    public void selectItem(int itemId) {
        adapter.setSelectedId(itemId);
        adapter.notifyDataSetChanged();
        // Rebinds the visible rows so the highlight moves at once.
        menuList.invalidateViews();
    }
}
