package unnamed;

import android.view.Menu;

/**
 * Пустые реализации обработчиков меню по умолчанию
 */
public final class MenuHelper {
    /**
     * Ничего не делает
     *
     * @param cb   callback
     * @param menu меню
     */
    public static void onCreateMenu(MenuCallback cb, Menu menu) {

    }

    /**
     * Ничего не делает
     *
     * @param cb   callback
     * @param menu меню
     */
    public static void onPrepareMenu(MenuCallback cb, Menu menu) {

    }
}
