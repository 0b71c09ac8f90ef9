/*
 * Defines a one-method Binder interface whose q call carries an array of table names across
 * processes. Stub is the receiving side: it registers itself under the descriptor and unpacks
 * incoming transactions into q. asInterface gives callers either the local Stub, when the binder
 * lives in the same process, or a Proxy. The Proxy packs the array into a Parcel and sends it as a
 * one-way transaction, so the caller never waits for or receives a reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    void q(String[] tables) throws
            RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {
        /**
         * Both sides must use the same descriptor. Proxy writes it as the interface token, and
         * Stub checks it before reading arguments.
         */
        private static final String DESCRIPTOR =
                "androidx.room.IMultiInstanceInvalidationCallback";
        /**
         * The only transaction code; Proxy and onTransact must agree on it.
         */
        static final int TRANSACTION_q = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * androidx.room.IMultiInstanceInvalidationCallback interface,
         * generating a proxy if needed.
         */
        public static IMultiInstanceInvalidationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself, which avoids Parcel
            // marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMultiInstanceInvalidationCallback)) {
                return (IMultiInstanceInvalidationCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            // The token check runs only for user-defined codes, before any argument is read.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }

            // Answers the framework's descriptor query.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch (code) {
                case TRANSACTION_q:
                    // No reply is written, which matches the one-way call from Proxy.
                    q(data.createStringArray());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy implementation of
         * androidx.room.IMultiInstanceInvalidationCallback
         * callback interface
         */
        private static class Proxy implements IMultiInstanceInvalidationCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void q(String[] tables) throws
                    RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The token goes first because enforceInterface reads it before the array.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(tables);

                    // FLAG_ONEWAY with a null reply Parcel returns right away. The Parcel is
                    // recycled in the finally block even if transact throws.
                    remote.transact(Stub.TRANSACTION_q, data, null,
                            FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
