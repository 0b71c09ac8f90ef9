/*
 * Binder proxy for the IStringProvider interface descriptor, adding no methods of its own.
 */
package unnamed;

import android.os.IBinder;

public final class StringProviderProxy extends RemoteBinderProxy implements StringProviderInterface {
    StringProviderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.measurement.api.internal.IStringProvider");
    }
}
