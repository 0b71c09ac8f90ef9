package unnamed;

import android.graphics.Bitmap;

/**
 * Hands a link preview's downloaded miniature to the view that asked for it.
 */
public class EnrichedTagBitmapCallback implements DataCallback<Bitmap> {
    private final EnrichedTagView view;
    private final long messageId;

    public EnrichedTagBitmapCallback(EnrichedTagView view, long messageId) {
        this.view = view;
        this.messageId = messageId;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        EnrichedTagView.deliverBitmap(view, messageId, bitmap);
    }
}
