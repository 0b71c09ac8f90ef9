/*
 * Carries a row holder and a byte-array reference until a bitmap load succeeds, then passes
 * holder, reference and bitmap to the holder's static secondary preview delivery method; it
 * handles no failure itself.
 */
package unnamed;

import android.graphics.Bitmap;

import net.syronix.channels.ChatMessageAdapter;

/**
 * Hands a chat message's downloaded link preview miniature to its row.
 */
public class EnrichmentCallbackAlt implements DataCallback<Bitmap> {
    private final ChatMessageAdapter.ChatMessageHolder holder;
    private final byte[] reference;

    public EnrichmentCallbackAlt(ChatMessageAdapter.ChatMessageHolder holder, byte[] reference) {
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        ChatMessageAdapter.ChatMessageHolder.deliverPreviewSecondary(holder, reference, bitmap);
    }
}
