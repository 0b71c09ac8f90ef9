/*
 * Plain holder for a named image as raw bytes, a Bitmap and a transparency flag.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageHolder {

    String name;
    byte[] data;
    Bitmap bitmap;
    boolean transparent = false;
}
