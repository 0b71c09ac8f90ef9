/*
 * Base for Binder proxies: obtainWriteParcel starts a request with the interface token, and
 * transactAndRead sends it synchronously and returns the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy2 implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected RemoteProxy2(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	public final IBinder asBinder() {
		return remote;
	}

	/**
	 * Always recycles the data parcel, so callers must not reuse it. The returned reply belongs to
	 * the caller to recycle, and exceptions written by the remote side resurface through
	 * readException.
	 */
	protected final Parcel transactAndRead(int code, Parcel data)
			throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RuntimeException re) {
			reply.recycle();
			throw re;
		} finally {
			data.recycle();
		}
	}

	protected final Parcel obtainWriteParcel() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInterfaceToken(descriptor);
		return parcel;
	}
}
