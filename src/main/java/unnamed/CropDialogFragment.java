/*
 * Dialog fragment that shows a bitmap in a crop view and hands the outcome to a callback.
 * setBitmap and setOnCropped must be called before it is shown, since onViewCreated feeds the
 * stored bitmap to the view. Save scales the crop to 512 by 512 and passes it on, while Cancel,
 * Back or a touch outside passes null. Each path goes through finish, which drops the bitmap
 * reference and dismisses before calling back.
 */
package unnamed;

import net.syronix.channels.R;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.function.Consumer;

import net.syronix.channels.CropView;

/**
 * Crop dialog shown over a screen: the caller hands it the picked bitmap and a callback, which
 * receives the 512 x 512 crop on Save, or null on Cancel.
 */
public class CropDialogFragment extends DialogFragment {

    private Bitmap bitmap;
    private Consumer<Bitmap> onCropped;
    private CropView cropView;

    public CropDialogFragment setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public CropDialogFragment setOnCropped(Consumer<Bitmap> onCropped) {
        this.onCropped = onCropped;
        return this;
    }

    public String getDialogTag() {
        return CropDialogFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_chat_crop, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cropView = view.findViewById(R.id.crop_view);
        cropView.setSource(bitmap);
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> finish(null));
        view.findViewById(R.id.save_button).setOnClickListener(v -> save());
    }

    /** Back or a touch outside counts as Cancel. */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        finish(null);
    }

    private void save() {
        Bitmap result = cropView.getResult();
        // Clears the source once the result is read, so the view no longer holds the picked
        // bitmap.
        cropView.setSource(null);
        // A null crop skips scaling and reaches the callback as null, the same as Cancel.
        if (result != null) {
            try {
                result = Bitmap.createScaledBitmap(result, 512, 512, true);
            } catch (OutOfMemoryError ex) {
                // Requests a collection and scales once more; a second OutOfMemoryError propagates
                // out of save.
                System.gc();
                result = Bitmap.createScaledBitmap(result, 512, 512, true);
            }
        }
        finish(result);
    }

    private void finish(Bitmap result) {
        bitmap = null;
        dismiss();
        // Without a callback the result is discarded.
        if (onCropped != null) {
            onCropped.accept(result);
        }
    }
}
