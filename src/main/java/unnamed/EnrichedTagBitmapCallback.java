package unnamed;

import android.graphics.Bitmap;

/**
 * Hands a link preview's downloaded miniature to the view that asked for it.
 */
public class EnrichedTagBitmapCallback implements DataCallback<Bitmap> {
    private final EnrichedTagView view;

    public EnrichedTagBitmapCallback(EnrichedTagView view) {
        this.view = view;
    }

    /**
     * Only success is handled here. The bitmap goes to the view given at construction.
     */
    @Override
    public void onSuccess(Bitmap bitmap) {
        EnrichedTagView.deliverBitmap(view, bitmap);
    }
}
