package net.syronix.channels.helpers.swipe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open or closed state of recycled SwipeRevealLayout rows by item key, so a rebound row
 * shows its item's state; with open-only-one, opening a row closes the others.
 */
public class SwipeManager {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openKeys = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(SwipeRevealLayout layout, String key) {
        // A recycled layout drops the key it was bound to before.
        layouts.values().remove(layout);
        // Cleared before the open or close below, so the old listener cannot remove the previous
        // key from openKeys and lose that item's open state.
        layout.setSwipeListener(null);
        layouts.put(key, layout);
        if (openKeys.contains(key)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                if (openOnlyOne) {
                    // Iterates over a copy because close, and the onClosed it triggers, remove
                    // keys from openKeys during the loop.
                    for (String other : new HashSet<>(openKeys)) {
                        if (!other.equals(key)) close(other);
                    }
                }
                openKeys.add(key);
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {
                openKeys.remove(key);
            }
        });
    }

    /**
     * Removes the key even when no layout is bound to it, so the item shows closed when it is next
     * bound.
     */
    public void close(String key) {
        openKeys.remove(key);
        SwipeRevealLayout layout = layouts.get(key);
        if (layout != null) {
            layout.close(true);
        }
    }
}
