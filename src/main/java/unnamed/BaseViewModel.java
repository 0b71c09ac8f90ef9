/*
 * Empty ViewModel base that adds no behaviour of its own.
 */
package unnamed;

public class BaseViewModel extends androidx.lifecycle.ViewModel {
}
