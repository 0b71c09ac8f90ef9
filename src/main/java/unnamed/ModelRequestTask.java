package unnamed;

/**
 * A chat task that serves the requests of one model class.
 */
public abstract class ModelRequestTask<T extends ChatRequest> implements ChatTask {

    protected abstract Class<T> getModelClass();

    protected abstract void handleItem(T model);

    /**
     * Requests are matched to this task by this class.
     */
    @Override
    public Class<?> requestClass() {
        return getModelClass();
    }

    @Override
    public void handle(ChatRequest request) {
        // cast throws ClassCastException when given a request of another class.
        handleItem(getModelClass().cast(request));
    }
}
