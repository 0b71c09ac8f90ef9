package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Вспомогательный класс для создания контекста с темой из атрибутов xml
 */
public class ThemeOverlays {
    /**
     * Order matters: readThemeAttr reads index 0 as android:theme and index 1 as AttrIds.theme.
     */
    private static final int[] THEME_ATTRS = {
            android.R.attr.theme,
            AttrIds.theme
    };
    private static final int[] STYLE_ATTRS = {
            AttrIds.themeOverlay
    };

    /**
     * Получаем тему из xml
     * @param context к которому привязываем
     * @param set набор параметров
     * @return id темы
     */
    private static int readThemeAttr(Context context, AttributeSet set) {
        TypedArray array = context.obtainStyledAttributes(set, THEME_ATTRS);
        int themeId = array.getResourceId(0, 0);
        int themeOverlayId = array.getResourceId(1, 0);

        array.recycle();

        // android:theme wins; AttrIds.theme is used only when it is absent. Returns 0 when neither
        // is set.
        return themeId == 0 ? themeOverlayId : themeId;
    }

    /**
     * Получаем стиль из xml
     * @param context к которому привязываем
     * @param set набор параметров
     * @param defStyleAttr id стиля в контексте по умолчанию
     * @param defStyleRes id стиля из ресурсов по умолчанию
     * @return id темы
     */
    private static int readStyleAttr(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(set, STYLE_ATTRS, defStyleAttr, defStyleRes);

        int styleId = array.getResourceId(0, 0);

        array.recycle();

        return styleId;
    }

    /**
     * Создаем контекст с темой, заданной в xml, если она отличается от темы исходного контекста
     * @param context к которому привязываем
     * @param set набор параметров
     * @param defStyleAttr id стиля в контексте по умолчанию
     * @param defStyleRes id стиля из ресурсов по умолчанию
     * @return themed context
     */
    public static Context createThemedContext(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        final int themeId = readStyleAttr(context, set, defStyleAttr, defStyleRes);

        // A context that already wraps this theme is not wrapped again.
        final boolean themesEqual = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == themeId;
        if (themeId != 0 && !themesEqual) {
            Context themedContext = new ContextThemeWrapper(context, themeId);

            // The overlay is read from the original attributes and applied with force=true, so its
            // values override the style theme.
            final int themeOverlayId = readThemeAttr(context, set);
            if (themeOverlayId != 0) {
                themedContext.getTheme().applyStyle(themeOverlayId, true);
            }
            return themedContext;
        }
        // Returned unchanged when no style is set or the theme is already applied.
        return context;
    }
}
