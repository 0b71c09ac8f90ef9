/*
 * Client-side binder proxy for the certificates interface. Each method takes a parcel from
 * obtainWriteParcel, writes its arguments, and sends it with a fixed transaction code through
 * transactAndRead. It then reads a typed result from the reply and recycles the reply. The codes 5
 * to 8 used here must match the ones the remote side dispatches on.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

// invoke interface methods
public final class GoogleCertificatesProxy extends RemoteProxy2 implements CertificateService {

    GoogleCertificatesProxy(@NonNull IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final zzq queryCertificate(zzo request) throws RemoteException {
        Parcel data = obtainWriteParcel();
        ParcelHelper.writeParcelable(data, request);
        // Transaction 6 returns a parcelable result that is read back with the zzq creator.
        Parcel reply = transactAndRead(6, data);
        zzq result = (zzq) ParcelHelper.readParcelable(reply, zzq.CREATOR);
        // The reply is recycled only after the result has been read out of it.
        reply.recycle();
        return result;
    }

    @Override
    public final zzq queryCertificateDirect(zzo request) throws RemoteException {
        Parcel data = obtainWriteParcel();
        ParcelHelper.writeParcelable(data, request);
        // Same request shape as queryCertificate, but sent as transaction 8.
        Parcel reply = transactAndRead(8, data);
        zzq result = (zzq) ParcelHelper.readParcelable(reply, zzq.CREATOR);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isValidRequest() throws RemoteException {
        // Sends no arguments beyond the interface header and reads back one boolean.
        Parcel reply = transactAndRead(7, obtainWriteParcel());
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean verifyCertificate(zzs query, CertData wrapper) throws RemoteException {
        Parcel data = obtainWriteParcel();
        ParcelHelper.writeParcelable(data, query);
        // The wrapper is written as a binder interface, so the remote side gets a handle to it
        // rather than a copy of its data.
        ParcelHelper.writeStrongInterface(data, wrapper);
        Parcel reply = transactAndRead(5, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
