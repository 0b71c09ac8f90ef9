package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Takes a photo with the camera app for a message. It must be made while its fragment is being
 * created, since that is when the camera result is registered; each capture answers with the
 * photo's URI once the camera app returns with a picture.
 */
public class AttachmentPicker {
    private final ActivityResultLauncher<Intent> cameraLauncher;
    private MutableLiveData<Uri> pending;
    private Uri photoUri;

    public AttachmentPicker(Fragment fragment) {
        cameraLauncher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onCaptured(result.getResultCode() == Activity.RESULT_OK));
    }

    public LiveData<Uri> capture(Context context) {
        // A new capture replaces the pending one, and the earlier LiveData never gets a value.
        pending = new MutableLiveData<>();
        photoUri = FileChooserUtils.createCameraUri(context);
        // When no camera Uri can be made, nothing is launched and the returned LiveData stays
        // empty.
        if (photoUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraLauncher.launch(intent);
        }
        return pending;
    }

    private void onCaptured(boolean taken) {
        if (taken && pending != null && photoUri != null) {
            pending.setValue(photoUri);
        }
        // Cleared after every result, so a cancelled capture leaves the LiveData empty and a later
        // result cannot post to it.
        pending = null;
    }
}
