/*
 * Binder interface with a single call, getRestrictions, which receives a callback binder. Stub is
 * the receiving side: it attaches itself under the interface descriptor, then unpacks incoming
 * transactions and dispatches them to getRestrictions.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the unused app restrictions backport service.
 */
public interface IUnusedAppRestrictionsService extends IInterface {

    void getRestrictions(IUnusedAppRestrictionsCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IUnusedAppRestrictionsService {

        public Stub() {
            this.attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Only user call codes carry the interface token. INTERFACE_TRANSACTION lies outside
            // that range, so it is answered without the token check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
                    return true;
                }
                // Reads the caller's binder, converts it into a callback interface and calls
                // getRestrictions. Nothing is written to the reply.
                case 1: {
                    getRestrictions(IUnusedAppRestrictionsCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                // Unknown codes fall back to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
