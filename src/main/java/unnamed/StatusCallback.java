/*
 * A sign-in API call that revokes access. doExecute casts the bound client to SignInServiceClient
 * and calls revokeAccess on its service proxy, passing a RevokeAccessCallback tied to this call
 * and the client's own argument.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

final class StatusCallback extends StatusApiCall {
    StatusCallback(ApiClient client) {
        super(client);
    }

    @Override
    protected final StatusHolder createFailedResult(Status status) {
        // On failure the result holds the given status.
        return () -> status;
    }

    @Override
    protected final void doExecute(ApiDescriptor.BoundClient client) throws RemoteException {
        ((SignInServiceProxy)((SignInServiceClient)client).getServiceProxy()).revokeAccess(new RevokeAccessCallback(this), ((SignInServiceClient) client).getClientArgument());
    }
}
