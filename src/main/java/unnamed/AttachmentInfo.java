package unnamed;

import android.graphics.Bitmap;

/**
 * Public mutable state; position starts at 0 and cancelled false.
 */
public class AttachmentInfo {
    public Bitmap bitmap;
    public boolean dirty;
    public int positionX = 0;
    public int positionY = 0;
    public long timeMillis;
    public boolean cancelled = false;
}
