package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a drawable resource, such as a push category icon, as an avatar.
 */
public class IdRequest extends AvatarImageRequest<IdRequest> {
    private int id;

    public IdRequest setId(int id) {
        this.id = id;
        return this;
    }

    @Override
    protected Bitmap loadBitmap() {
        // Nothing is loaded; the image comes only from the placeholder, so id 0 shows nothing.
        return null;
    }

    @Override
    protected Drawable placeholder(ImageView view) {
        return id != 0 ? view.getContext().getDrawable(id) : null;
    }
}
