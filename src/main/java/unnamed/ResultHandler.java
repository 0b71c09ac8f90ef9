package unnamed;

/**
 * Callback for an operation that ends in a result, a cancellation or an error.
 */
public interface ResultHandler {
    void onResult(TreeNode node);

    void onCancel();

    void onError(ErrorDetails error);
}
