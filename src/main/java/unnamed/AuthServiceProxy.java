/*
 * Remote proxy over a binder, tied to the auth service's interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class AuthServiceProxy
    extends RemoteProxy
{
  AuthServiceProxy(IBinder binder)
  {
    super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
  }
}
