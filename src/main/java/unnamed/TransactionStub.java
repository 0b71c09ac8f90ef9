/*
 * Binder base that registers itself under a descriptor and routes incoming transactions. Codes
 * above 0xFFFFFF go to Binder first; all other codes must carry the matching interface token
 * before they reach dispatchTransaction.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class TransactionStub extends Binder implements IInterface {
    protected TransactionStub(String descriptor) {
        // attachInterface lets queryLocalInterface return this object to callers in the same
        // process.
        attachInterface(this, descriptor);
    }

    public final IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        throw null;
    }

    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // codes above 0xFFFFFF are reserved for system transactions
        if (i > 16777215) {
            // If Binder does not handle a system code, it still falls through to
            // dispatchTransaction.
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // enforceInterface throws SecurityException when the parcel's token does not match the
            // descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(i, parcel, parcel2, i2);
    }
}
