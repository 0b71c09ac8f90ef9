package unnamed;

import android.graphics.Bitmap;

/**
 * The avatar store as the chat engine sees it.
 */
public interface ProfileStore {
    /**
     * The url, hash bytes and decoded bitmap of an avatar arrive together.
     */
    void putAvatar(String url, byte[] hash, Bitmap bitmap);

    void clear();
}
