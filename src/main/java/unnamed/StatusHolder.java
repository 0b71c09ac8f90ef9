/*
 * Interface for objects that expose a Google Play services Status.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public interface StatusHolder {

    Status getStatus();
}
