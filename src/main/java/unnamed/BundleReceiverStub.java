/*
 * Binder stub for the bundle receiver interface. It handles transaction code 1 by reading a
 * Bundle, checking that the parcel was fully consumed, and passing the Bundle to receive().
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BundleReceiverStub extends InterfaceBinder2 implements BundleReceiver {

    public BundleReceiverStub() {
        super("com.google.android.gms.measurement.api.internal.IBundleReceiver");
    }

    @Override
    protected final boolean onTransactInternal(int id, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other transaction code returns false, which reports it as unhandled.
        if (id == 1) {
            Bundle bundle = (Bundle) MeasurementParcelHelper.readParcelable(data, Bundle.CREATOR);
            MeasurementParcelHelper.checkFullyRead(data);
            receive(bundle);
            // Writes an empty exception header so the caller knows the call succeeded.
            reply.writeNoException();
            return true;
        } else {
            return false;
        }
    }
}
