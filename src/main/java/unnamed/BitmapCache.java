package unnamed;

import android.graphics.Bitmap;

/**
 * The avatar cache as ChatRepository sees it.
 */
public interface BitmapCache extends IconCache {
    /**
     * The cached image for the URL or hash, or null when none is held.
     */
    ImageHolder get(String url, byte[] hash, boolean async);

    /**
     * The same put as in IconCache, redeclared for ChatRepository.
     */
    @Override
    void put(String url, byte[] hash, Bitmap bitmap);
}
