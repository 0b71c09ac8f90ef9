/*
 * Binder interface for querying certificates, checking request validity and verifying certificate
 * data. Each call crosses a process boundary and may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

public interface CertificateService extends IInterface {
    zzq queryCertificate(zzo data) throws RemoteException;

    zzq queryCertificateDirect(zzo data) throws RemoteException;

    boolean isValidRequest() throws RemoteException;

    boolean verifyCertificate(zzs sn, CertData certData) throws RemoteException;
}
