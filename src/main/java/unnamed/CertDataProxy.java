/*
 * Client-side binder proxy for a certificate data interface. Each call writes the interface token,
 * sends a transaction with a fixed code and reads the reply. Code 1 returns a binder wrapped as
 * CertData, and code 2 returns an int count.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 这是 Aidl 文件的代理模式实现类，其核心作用是让使用者不用担心遍历写一堆 Parcel 对象。直接调用指定方法即 ok
 * 比如 getCertificateCount
 */
public final class CertDataProxy extends RemoteProxy2 implements CertDataInterface {

    CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getCertificateCount() throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainWriteParcel();
        Parcel obtainAndReadParcel = transactAndRead(2, obtainAndWriteInterfaceToken);
        int readInt = obtainAndReadParcel.readInt();
        // The value is read before the reply parcel is recycled, since a recycled parcel must not
        // be read.
        obtainAndReadParcel.recycle();
        return readInt;
    }

    @Override
    public final CertData getCertificateData() throws RemoteException {
        Parcel obtainAndWriteInterfaceToken = obtainWriteParcel();
        Parcel obtainAndReadParcel = transactAndRead(1, obtainAndWriteInterfaceToken);
        // The reply holds a binder rather than data, so it is wrapped as a CertData interface
        // before the parcel is recycled.
        CertData certData = CertData.Stub.asInterface(obtainAndReadParcel.readStrongBinder());
        obtainAndReadParcel.recycle();
        return certData;
    }
}
