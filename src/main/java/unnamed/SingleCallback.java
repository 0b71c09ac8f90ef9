package unnamed;

/**
 * Generic callback with a single result.
 */
public abstract class SingleCallback<S> {

    /**
     * Receives the result.
     *
     * @param response Result.
     */
    public abstract void onResult(S response);

    /**
     * Does nothing by default.
     */
    public void onFinished() {

    }
}
