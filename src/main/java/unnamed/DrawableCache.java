/*
 * Both the budget and each entry's size are counted in kilobytes. put evicts the oldest entries as
 * needed, get refreshes an entry's recency, and clear drops everything.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * Decoded chat images by key, held up to an eighth of the app's memory; the least recently used
 * go first.
 */
public class DrawableCache {
    private final LruCache<String, BitmapDrawable> cache;

    public DrawableCache(Context context) {
        // With a 256 MB heap this gives 268435456 / 1024 / 8 = 32768 KB; a result under 1024 KB is
        // raised to 1024 below.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, BitmapDrawable>(Math.max(maxKb, 1024)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                if (value == null || value.getBitmap() == null)
                    return 1;
                // A 100x100 bitmap of 40000 bytes counts as 39 KB; entries without a bitmap, or
                // under 1 KB, still count 1, so each one uses some budget.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public void put(String key, BitmapDrawable drawable) {
        if (key == null || drawable == null)
            return;
        cache.put(key, drawable);
    }

    public BitmapDrawable get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
