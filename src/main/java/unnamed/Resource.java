package unnamed;

/**
 * Wraps data together with a loading, success or error status and an optional error message.
 *
 * @param <T> Type of data.
 */

public class Resource<T> {
    /**
     * Represents the different possible states of the resource.
     */
    public enum Status2 { LOADING, SUCCESS, ERROR, NOT_MODIFIED }

    private Status2 status;
    private T data;
    private String message;

    /**
     * Private constructor. Instances are created only through the static creators of this class.
     *
     * @param status The current status.
     * @param data The data held in this state, may be null.
     * @param message The message for an {@link Status2#ERROR} state, null otherwise.
     */
    private Resource(Status2 status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    /**
     * Generic creator for an {@link Status2#ERROR} state.
     *
     * @return A new Resource object.
     */
    public static <T> Resource<T> error() {
        // Error with neither message nor data.
        return errorWithMessage(null);
    }

    /**
     * Creator for an {@link Status2#ERROR} state.
     *
     * @param message The error message.
     * @return A new Resource object.
     */
    public static <T> Resource<T> errorWithMessage(String message) {
        return errorWithData(message, null);
    }

    /**
     * Creator for an {@link Status2#ERROR} state with data.
     *
     * @param message The error message.
     * @param data The data to show upon error.
     * @return A new Resource object.
     */
    public static <T> Resource<T> errorWithData(String message, T data) {
        return new Resource<>(Status2.ERROR, data, message);
    }

    /**
     * Generic creator for a {@link Status2#LOADING} state.
     *
     * @return A new Resource object.
     */
    public static <T> Resource<T> loading() {
        return loadingWithData(null);
    }

    /**
     * Creator for a {@link Status2#LOADING} state with data.
     *
     * @param data The data to show upon loading.
     * @return A new Resource object.
     */
    public static <T> Resource<T> loadingWithData(T data) {
        // Loading state keeps previous data if given, never a message.
        return new Resource<>(Status2.LOADING, data, null);
    }

    /**
     * Creator for a {@link Status2#SUCCESS} state.
     *
     * @param data The data to send to the view.
     * @return A new Resource object.
     */
    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status2.SUCCESS, data, null);
    }

    /**
     * Data getter.
     *
     * @return The current data this holds.
     */
    public T getData() {
        return data;
    }

    /**
     * Message getter.
     *
     * @return The current message this holds, if it holds a message.
     */
    public String getMessage() {
        // The message is null for every status except a message-carrying error.
        return hasMessage() ? message : null;
    }

    /**
     * Status getter.
     *
     * @return The current status.
     */
    public Status2 getStatus() {
        return status;
    }

    public boolean hasMessage() {
        return message != null;
    }

    @Override
    public String toString() {
        // The message is printed under the label "error".
        return "Resource{" +
                "status=" + status +
                ", data=" + data +
                ", error=" + message +
                '}';
    }
}
