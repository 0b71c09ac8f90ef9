/*
 * Three callbacks, named for the prepare, execute and finish stages of a load.
 */
package unnamed;

public interface LoadListener {
    void onPrepare();
    void onExecute();
    void onFinish();
}
