/*
 * Holds one final reference, set once in the constructor.
 */
package unnamed;

public final class ServiceHolder {
    public final com.google.android.gms.measurement.internal.n4 service;

    public ServiceHolder(com.google.android.gms.measurement.internal.n4 service) {
        this.service = service;
    }
}
