/*
 * Builds the API connection for Google sign-in. buildClient casts the untyped options object to
 * GoogleSignInOptions and passes it, with the context, looper, settings and callbacks, to a new
 * GoogleSignInConnection; any other options type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

final class GoogleSignInClientBuilder extends ApiSpec.ApiClientBuilder
{
  @Override
  public final ApiSpec.ApiConnection buildClient(Context
          context, Looper looper, ClientSettings clientSettings, Object
                  object, ClientCallbacks.ConnectionCallbacks
                  connectionCallbacks, ClientCallbacks.ConnectionFailedListener
                  connectionFailedListener) {
    return new GoogleSignInConnection(context, looper, clientSettings, (GoogleSignInOptions)object, connectionCallbacks, connectionFailedListener);
  }
}
