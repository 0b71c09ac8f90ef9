package unnamed;

import android.annotation.SuppressLint;

/**
 * @param <I> тип входных данных
 */
public abstract class ActivityLauncher<I> {
    /**
     * Передаёт input в {@link #onResultWithStatus} без дополнительной информации
     * @param input данные
     */
    public void onResult(@SuppressLint("UnknownNullness") I input) {
        // info is always null when the result arrives through this method.
        onResultWithStatus(input, null);
    }

    /**
     * @param input данные
     * @param info дополнительная информация, может быть null
     */
    public abstract void onResultWithStatus(@SuppressLint("UnknownNullness") I input, ErrorInfo info);

    public abstract void onCancel();
}
