package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder that attaches itself to an interface descriptor and passes incoming transactions
 * to {@link #onCustomTransact(int, Parcel, Parcel, int)}.
 */
@SuppressWarnings("WeakerAccess")
public class InterfaceBinder extends Binder implements IInterface {
    /**
     * Attaches this binder to the interface.
     *
     * @param descriptor Used to identify this {@link Binder}'s interface.
     */
    protected InterfaceBinder(String descriptor) {
        // Registers this object under the descriptor, so local callers querying that descriptor
        // get this instance back directly.
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Lets the base class handle codes above the user range, checks the interface token for
     * the others, and then hands the transaction to {@link #onCustomTransact(int, Parcel, Parcel, int)}.
     *
     * @param code    The method to execute.
     * @param data    Binder parcel data.
     * @param reply   Empty parcel to write the result to.
     * @param flags   Additional operation flags.
     * @return If the transaction executed successfully.
     */
    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above the user range are system transactions such as dump or ping; the base class
        // gets the first try at them.
        if (code > LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // User-range codes must carry the matching interface token, otherwise enforceInterface
            // throws before any subclass code runs.
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Reached for user codes and for system codes the base class did not handle.
        return onCustomTransact(code, data, reply, flags);
    }

    /**
     * Custom onTransact implementation.
     *
     * @param code    The method to execute.
     * @param data    Binder parcel data.
     * @param reply   Empty parcel to write the result to.
     * @param flags   Additional operation flags.
     */
    protected boolean onCustomTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Subclasses that receive transactions override this
        throw null;
    }
}
