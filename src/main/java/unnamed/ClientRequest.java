/*
 * Immutable holder that pairs a client, an integer request code and a task; the constructor sets
 * all three public final fields.
 */
package unnamed;

public final class ClientRequest {
    public final com.google.android.gms.common.api.internal.a0 client;
    public final int requestCode;
    public final ClientTask<?> task;

    public ClientRequest(com.google.android.gms.common.api.internal.a0 client, int requestCode,
                         ClientTask<?> task) {
        this.client = client;
        this.requestCode = requestCode;
        this.task = task;
    }
}
