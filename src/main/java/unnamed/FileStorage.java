package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The folder that received chat files are saved to: the app's external downloads folder, or its
 * internal files folder when no external storage is mounted.
 */
public class FileStorage {
    private final Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    public File getDirectory() {
        // Null when external storage is not mounted.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null)
            dir = new File(context.getFilesDir(), "Downloads");
        // Created on each call when missing.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
