/*
 * Mutable holder for an attachment's bitmap, cache and preview flags, pixel size, id and download
 * state.
 */
package unnamed;

import android.graphics.Bitmap;

public class AttachmentInfo {
    public Bitmap bitmap;
    public boolean cached;
    public boolean preview;
    public boolean previewReady;
    public int width = 0;
    public int height = 0;
    public long id;
    public boolean downloading = false;
}
