package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Вспомогательные методы для заполнения TextView
 */
public class TextSetter {
    /**
     * Установка drawable справа от текста
     *
     * @param view       вью
     * @param drawableId id ресурса
     */
    public static void bindDrawableRes(TextView view, final Integer drawableId) {
        // null becomes 0, which clears the right drawable. The other three sides are always
        // cleared.
        final int drawableRight = drawableId != null ? drawableId : 0;
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
    }

    /**
     * Установка ресурса в View
     * @param view вью
     * @param stringRes id строки
     */
    public static void bindTextRes(TextView view, final Integer stringRes) {
        // null hides the view; otherwise the view is made visible before the text is set.
        if (stringRes != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(stringRes);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Установка текста, пустой текст скрывает View
     * @param view вью
     * @param text строка
     */
    public static void bindText(TextView view, String text) {
        // Both null and "" hide the view with GONE. The previous text is not cleared.
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
