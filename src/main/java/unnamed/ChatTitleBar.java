package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

public interface ChatTitleBar {
    void onMenuItemSelected(int itemId);
    /**
     * Reports an entry tag and its position in the list.
     */
    void onEntryAdded(String entryTag, int listIndex);

    void onEntryRemoved(String entryTag, int listIndex);

    void inflateMenu(Menu menu, MenuInflater menuInflater);
}
