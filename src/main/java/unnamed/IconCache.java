package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the icons that the icon task loads, keyed by URL or by avatar hash.
 */
public interface IconCache {
    void put(String url, byte[] hash, Bitmap bitmap);
}
