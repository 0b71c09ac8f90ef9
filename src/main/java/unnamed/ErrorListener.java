/*
 * Single-method callback that receives the exception when an operation fails.
 */
package unnamed;

public interface ErrorListener {
    void onError(Exception error);
}
