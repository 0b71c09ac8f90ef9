/*
 * Single-method callback interface that is handed a CallbackResult object.
 */
package unnamed;

public interface ResultCallback4 {
    void onResult(CallbackResult result);
}
