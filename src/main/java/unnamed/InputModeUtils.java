/*
 * Returns an input-method flag value from the device class: classes 1, 2, 3 and 5 share one value,
 * and every other class gets the other.
 */
package unnamed;

import android.content.Context;

public class InputModeUtils {

    public static int getImeFlags(Context context) {
        switch (DeviceClassifier.classify(context)) {
            case 1:
            case 2:
            case 3:
            case 5:
                return 4096;
            default:
                return 1047552;
        }
    }
}
