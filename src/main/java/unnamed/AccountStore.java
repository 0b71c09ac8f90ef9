package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Avatars of chat users and dialogs, keyed by their URL or, when there is none, by their hash. They
 * are held in memory and saved as PNG files in the chat folder, so they survive a restart.
 */
public class AccountStore implements BitmapCache, ProfileStore {
    private final ContextStorage storage;
    private final Map<String, ImageHolder> images = new HashMap<>();

    public AccountStore(ContextStorage storage) {
        this.storage = storage;
    }

    /**
     * The URL wins over the hash, and a hash becomes lowercase hex, e.g. bytes {0x0A, 0xFF} give
     * "0aff". Null means neither was given, and then nothing is cached.
     */
    private static String keyOf(String url, byte[] hash) {
        if (!TextUtils.isEmpty(url))
            return url;
        if (hash != null && hash.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (byte b : hash)
                builder.append(String.format("%02x", b & 0xff));
            return builder.toString();
        }
        return null;
    }

    /**
     * The file name is the key's hash code in hex plus the key's length, so long URLs become short
     * file names. The avatars folder is created when first needed.
     */
    private File fileOf(String key) {
        File dir = new File(storage.getTitle(), "avatars");
        if (!dir.exists())
            dir.mkdirs();
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".png");
    }

    /**
     * Looks in memory, then on disk. A failed download is held as an entry with no bitmap, so the
     * URL is not asked for again until the entry is replaced.
     */
    @Override
    public ImageHolder get(String url, byte[] hash, boolean async) {
        String key = keyOf(url, hash);
        if (key == null)
            return null;
        // The map is guarded by its own lock, and disk reads and decoding happen outside it.
        synchronized (images) {
            ImageHolder holder = images.get(key);
            if (holder != null)
                return holder;
        }
        File file = fileOf(key);
        if (!file.exists())
            return null;
        // A file that does not decode gives null and is not put in memory.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null)
            return null;
        ImageHolder holder = new ImageHolder();
        holder.name = url;
        holder.data = hash;
        holder.bitmap = bitmap;
        holder.transparent = bitmap.hasAlpha();
        synchronized (images) {
            images.put(key, holder);
        }
        return holder;
    }

    @Override
    public void put(String url, byte[] hash, Bitmap bitmap) {
        String key = keyOf(url, hash);
        if (key == null)
            return;
        ImageHolder holder = new ImageHolder();
        holder.name = url;
        holder.data = hash;
        holder.bitmap = bitmap;
        // A null bitmap is still stored, which marks a failed download in memory; nothing is
        // written to disk for it.
        holder.transparent = bitmap != null && bitmap.hasAlpha();
        synchronized (images) {
            images.put(key, holder);
        }
        if (bitmap == null)
            return;
        try (FileOutputStream out = new FileOutputStream(fileOf(key))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ignored) {
            // the avatar stays in memory only
        }
    }

    @Override
    public void putAvatar(String url, byte[] hash, Bitmap bitmap) {
        put(url, hash, bitmap);
    }

    /**
     * Forgets every avatar, in memory and on disk.
     */
    @Override
    public void clear() {
        synchronized (images) {
            images.clear();
        }
        // Only the files inside the avatars folder are deleted; the folder itself stays.
        File[] files = new File(storage.getTitle(), "avatars").listFiles();
        if (files != null) {
            for (File file : files)
                file.delete();
        }
    }
}
