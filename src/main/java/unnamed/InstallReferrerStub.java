package unnamed;

import android.os.IBinder;
import android.os.IInterface;

abstract public class InstallReferrerStub extends InterfaceBinder2 implements InstallReferrerService {
    protected InstallReferrerStub() {
        super(null);
    }

    /**
     * Returns the local implementation when the binder lives in this process; otherwise it wraps
     * the remote binder in a proxy.
     */
    public static InstallReferrerService asInterface(IBinder obj) {
        IInterface iin = obj.queryLocalInterface(
                "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
        if (iin != null && iin instanceof InstallReferrerService) {
            return (InstallReferrerService) iin;
        }
        return new InstallReferrerServiceProxy(obj);
    }
}
