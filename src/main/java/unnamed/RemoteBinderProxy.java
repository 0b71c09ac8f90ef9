package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base for binder proxies that write the interface descriptor into every request
 * and recycle the request parcel after the transaction.
 */
public class RemoteBinderProxy implements IInterface {
    /**
     * Set once; asBinder() returns this same binder for the proxy's lifetime.
     */
    private final IBinder binder;
    private final String descriptor;

    protected RemoteBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /** Obtains a parcel prepared with the descriptor. Caller is responsible for recycling it. */
    protected final Parcel obtainParcel() {
        // The interface token goes first so the remote stub's descriptor check reads it before any
        // arguments.
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /** Transacts parcel, reads exception if it is present. Always recycles the parcel. Returns the reply. */
    protected final Parcel transactForReply(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes a two-way call that blocks until the reply is filled.
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the remote side wrote into the reply header, before any
            // payload is read.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    /** Transacts parcel, reads exception if it is present. Always recycles both parcels. */
    protected final void transactVoid(int code, Parcel data) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
