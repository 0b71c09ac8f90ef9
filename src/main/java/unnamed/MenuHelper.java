package unnamed;

import android.view.Menu;

import androidx.core.view.MenuProvider;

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
    public static void onMenuClosed(MenuProvider cb, Menu menu) {

    }

    /**
     * Ничего не делает
     *
     * @param cb   callback
     * @param menu меню
     */
    public static void onPrepareMenu(MenuProvider cb, Menu menu) {

    }
}
