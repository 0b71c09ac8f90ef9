/*
 * Returns the fully qualified class name of the language list view model.
 */
package unnamed;

public final class ViewModelNames {

  public static String getLanguageListViewModelName() {
    return "net.syronix.channels.LanguageListViewModel";
  }
}
