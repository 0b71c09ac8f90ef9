package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ReferrerServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ReferrerServiceProxy(IBinder iBinder) {
        super();
        remote = iBinder;
        descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }

    protected final Parcel transactForResult(Parcel parcel) throws RemoteException {
        final Parcel result = Parcel.obtain();
        try {
            // The request parcel is recycled in finally whatever happens, so callers must not
            // touch it afterwards. The returned parcel is theirs to recycle.
            remote.transact(1, parcel, result, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // a result.
            result.readException();
            return result;
        } catch (final RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
