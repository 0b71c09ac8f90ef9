package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A {@link IInterface} delegate that wraps a binder.
 */
public class RemoteProxy implements IInterface {
    /**
     * Calls made through this proxy are sent over this binder; the descriptor names the interface.
     */
    private final IBinder binder;
    private final String descriptor;

    /**
     * Wraps the given remote binder together with its interface descriptor.
     */
    protected RemoteProxy(IBinder remote, String descriptor) {
        binder = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

}
