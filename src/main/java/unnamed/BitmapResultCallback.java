/*
 * Passes a successful result to EnrichedTagView.deliverBitmap as a Bitmap, along with the owning
 * view; failures go to the interface's default onFailure.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapResultCallback implements DataCallback {
    public final EnrichedTagView owner;

    public BitmapResultCallback(EnrichedTagView owner) { this.owner = owner; }

    @Override
    public final void onSuccess(Object result) {
        Bitmap bitmap = (Bitmap) result;
        EnrichedTagView.deliverBitmap(owner, bitmap);
    }

    @Override
    public void onFailure(Exception exception) { DataCallback.super.onFailure(exception); }
}
