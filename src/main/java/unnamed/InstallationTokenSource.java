/*
 * Contract for asynchronously getting an installation ID and an installation token, which can be
 * force-refreshed.
 */
package unnamed;

public interface InstallationTokenSource {

  AsyncResult<String> getId();

  AsyncResult<com.google.firebase.installations.InstallationTokenResult> getToken(boolean forceRefresh);
}
