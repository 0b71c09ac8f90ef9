/*
 * Handles icon requests for chat items. A request without a URL is answered from native avatar
 * data, and a request with a URL is downloaded over HTTP. Either way the result, or a null bitmap
 * on failure, goes into the icon cache, and a 1020 message carrying the request id is published.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.syronix.channels.NativeAvatar;
import net.syronix.channels.Publisher;

public class ChatIconLoadTask extends ModelRequestTask<StoreMiniatureRequest> {

    private final HttpClient    iconSource;
    private final IconCache     iconCache;
    private final ChatLogger    logger;

    public ChatIconLoadTask(
            HttpClient iconSource,
            IconCache iconCache,
            ChatLogger chatLogger
    ) {
        this.iconSource = iconSource;
        this.iconCache = iconCache;
        this.logger = chatLogger;
    }

    @Override
    protected Class<StoreMiniatureRequest> getModelClass() {
        return StoreMiniatureRequest.class;
    }

    @Override
    protected void handleItem(StoreMiniatureRequest iconRequest) {

        // With no URL, the avatar is first read with the flag set to true; only if that returns
        // false does the try block retry with false.
        if (TextUtils.isEmpty(iconRequest.getUrl())) {
            if (loadAvatar(iconRequest.getId(), iconRequest.getData(), true)) {
                return;
            }
        }

        try {
            if (TextUtils.isEmpty(iconRequest.getUrl())) {
                loadAvatar(iconRequest.getId(), iconRequest.getData(), false);
            }
            else {
                Bitmap bitmap = iconSource.downloadBitmap(iconRequest.getId(), iconRequest.getUrl());
                if (bitmap != null) {
                    // Caches the downloaded bitmap by URL alone and announces it with two 1020
                    // messages for the same id.
                    iconCache.put(iconRequest.getUrl(), null, bitmap);
                    Publisher.publish(1020, 0, 1, iconRequest.getId());
                    Publisher.publish(1020, 2, 0, iconRequest.getId());
                }
            }
        }
        catch (FileNotFoundException e) {
            logger.log("Chat", "icon doesn't exist on server: \"" + iconRequest.getUrl() + "\" [" + e.getMessage() + "]");
            // A missing icon is still cached, with a null bitmap, under its URL and data.
            iconCache.put(iconRequest.getUrl(), iconRequest.getData(), null);
        }
        catch (IOException e) {
            logger.log("Chat", "unable to download icon: \"" + iconRequest.getUrl() + "\" [" + e.getMessage() + "]");
            iconCache.put(iconRequest.getUrl(), iconRequest.getData(), null);
        }
    }

    /**
     * Reads the native avatar in two passes. A negative size, or a failed second read, returns
     * false with nothing cached. A zero size caches a null bitmap for the login. Otherwise the
     * bytes are decoded and cached, and true is returned after publishing.
     */
    private boolean loadAvatar(long sid, byte[] login, boolean lcl) {
        // called without a buffer, returns the size of the avatar data
        int length = NativeAvatar.getAvatar(sid, login, lcl, null);
        if (length < 0) {
            return false;
        }

        byte[] buffer = length == 0 ? null : new byte[length];
        if (buffer == null) {
            iconCache.put(null, login, null);
        }
        else {
            if (NativeAvatar.getAvatar(sid, login, lcl, buffer) < 0) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(buffer));
            iconCache.put(null, login, bitmap);
        }
        Publisher.publish(1020, 2, 0, sid);
        return true;
    }
}
