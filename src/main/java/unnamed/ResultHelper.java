/*
 * Declares a static handle method that takes a result target and a result object.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class ResultHelper<T> {

    public static void handle(@NonNull ResultTarget target, @NonNull Object result) {
    }
}
