/*
 * Binder interface with one call that takes a ServiceCallbacks and a GetServiceRequest and may
 * throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;

public interface ServiceEndpoint extends IInterface {

	void getService(ServiceCallbacks callback, GetServiceRequest
			request) throws RemoteException;
}
