// Stand-in for androidx.activity.result.contract.ActivityResultContracts (activity).
package androidx.activity.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.PickVisualMediaRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ActivityResultContracts {

    private ActivityResultContracts() {
    }

    /** Starts the given intent and hands back its result code and data. */
    public static final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
        @Override
        public Intent createIntent(Context context, Intent input) {
            return input;
        }

        @Override
        public ActivityResult parseResult(int resultCode, Intent intent) {
            return new ActivityResult(resultCode, intent);
        }
    }

    /** Asks for permissions; the result maps each to whether it was granted. */
    public static final class RequestMultiplePermissions
            extends ActivityResultContract<String[], Map<String, Boolean>> {

        public static final String ACTION_REQUEST_PERMISSIONS =
                "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
        public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
        public static final String EXTRA_PERMISSION_GRANT_RESULTS =
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

        @Override
        public Intent createIntent(Context context, String[] input) {
            return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, input);
        }

        @Override
        public SynchronousResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
            if (input == null || input.length == 0) {
                return new SynchronousResult<>(new LinkedHashMap<>());
            }
            Map<String, Boolean> granted = new LinkedHashMap<>();
            for (String permission : input) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return null;
                }
                granted.put(permission, true);
            }
            return new SynchronousResult<>(granted);
        }

        @Override
        public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
            Map<String, Boolean> result = new LinkedHashMap<>();
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return result;
            }
            String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
            int[] grants = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
            if (permissions == null || grants == null) {
                return result;
            }
            for (int i = 0; i < permissions.length && i < grants.length; i++) {
                result.put(permissions[i], grants[i] == PackageManager.PERMISSION_GRANTED);
            }
            return result;
        }
    }

    /** Asks for one permission; the result says whether it was granted. */
    public static final class RequestPermission extends ActivityResultContract<String, Boolean> {
        @Override
        public Intent createIntent(Context context, String input) {
            return new RequestMultiplePermissions().createIntent(context, new String[] {input});
        }

        @Override
        public SynchronousResult<Boolean> getSynchronousResult(Context context, String input) {
            if (context.checkSelfPermission(input) == PackageManager.PERMISSION_GRANTED) {
                return new SynchronousResult<>(true);
            }
            return null;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return false;
            }
            int[] grants = intent.getIntArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);
            return grants != null && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /** Lets the user pick one image or video through the system photo picker (or the document picker). */
    public static class PickVisualMedia extends ActivityResultContract<PickVisualMediaRequest, Uri> {

        /**
         * The stub offers only these two types; the library also has VideoOnly and SingleMimeType.
         */
        public interface VisualMediaType {
        }

        public static final class ImageOnly implements VisualMediaType {
            public static final ImageOnly INSTANCE = new ImageOnly();

            private ImageOnly() {
            }
        }

        public static final class ImageAndVideo implements VisualMediaType {
            public static final ImageAndVideo INSTANCE = new ImageAndVideo();

            private ImageAndVideo() {
            }
        }

        /**
         * The library also counts the picker as present on Android 11 and 12 with SDK extension
         * level 2, which this stub treats as absent and sends to the document picker.
         */
        public static boolean isPhotoPickerAvailable() {
            return Build.VERSION.SDK_INT >= 33;
        }

        static String mimeType(VisualMediaType type) {
            return type instanceof ImageOnly ? "image/*" : "*/*";
        }

        static Intent pickerIntent(PickVisualMediaRequest input) {
            String mime = mimeType(input.getMediaType());
            if (isPhotoPickerAvailable()) {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                if (!"*/*".equals(mime)) {
                    intent.setType(mime);
                }
                return intent;
            }
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType(mime);
            if ("*/*".equals(mime)) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
            }
            return intent;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            return pickerIntent(input);
        }

        @Override
        public Uri parseResult(int resultCode, Intent intent) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return null;
            }
            List<Uri> uris = PickMultipleVisualMedia.uris(intent);
            return uris.isEmpty() ? null : uris.get(0);
        }
    }

    /** Lets the user pick up to maxItems images or videos. */
    public static class PickMultipleVisualMedia extends ActivityResultContract<PickVisualMediaRequest, List<Uri>> {

        private final int maxItems;

        /**
         * The library also offers a no-argument constructor that defaults to the system picker's
         * maximum.
         */
        public PickMultipleVisualMedia(int maxItems) {
            if (maxItems <= 1) {
                throw new IllegalArgumentException("Max items must be higher than 1");
            }
            this.maxItems = maxItems;
        }

        @Override
        public Intent createIntent(Context context, PickVisualMediaRequest input) {
            Intent intent = PickVisualMedia.pickerIntent(input);
            if (PickVisualMedia.isPhotoPickerAvailable()) {
                // Unlike the library, a maxItems above the system picker's limit is passed on here
                // without the check that throws there.
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
            } else {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            return intent;
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            if (resultCode != Activity.RESULT_OK || intent == null) {
                return new ArrayList<>();
            }
            return uris(intent);
        }

        static List<Uri> uris(Intent intent) {
            List<Uri> result = new ArrayList<>();
            if (intent.getData() != null) {
                result.add(intent.getData());
            }
            ClipData clip = intent.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null && !result.contains(uri)) {
                        result.add(uri);
                    }
                }
            }
            return result;
        }
    }
}
