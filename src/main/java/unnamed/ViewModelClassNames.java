/*
 * Supplies the fully qualified class name of the server list view model.
 */
package unnamed;

public final class ViewModelClassNames {

    public static String serverListViewModelName() {
        return "net.syronix.metatrader4.ui.accounts.ServerListViewModel";
    }
}
