/*
 * Caches Play services availability results in a SparseIntArray keyed by the connection's minimum
 * version, so repeated checks skip the call to GoogleApiAvailabilityLight. Each result, success or
 * error, is stored, and clearCache makes the next check ask again.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;

public final class ApiAvailabilityCache {

	private final SparseIntArray cache = new SparseIntArray();
	private com.google.android.gms.common.GoogleApiAvailabilityLight availability;

	public ApiAvailabilityCache(com.google.android.gms.common.GoogleApiAvailabilityLight wrapped) {
		NullChecks.checkNotNull(wrapped);
		availability = wrapped;
	}

	/**
	 * Returns -1 when the key has no entry, which resolveErrorCode treats as a miss.
	 */
	public final int getCachedErrorCode(Context context, int errorCode) {
		return cache.get(errorCode, -1);
	}

	public final int resolveErrorCode(Context context, ApiSpec.ApiConnection connection) {
		NullChecks.checkNotNull(context);
		NullChecks.checkNotNull(connection);
		if (!connection.requiresPlayServices()) return 0;
		final int errorCode = connection.getMinVersion();
		int result = getCachedErrorCode(context, errorCode);
		if (result != -1) return result;
		// A success (0) already cached for a higher version also covers this one.
		int found = 0;
		int index = 0;
		while (true) {
			if (index >= cache.size()) {
				found = -1;
				break;
			}
			final int j = cache.keyAt(index);
			// Example: with 12000 cached as 0, a request for 11000 stops here and yields 0, while
			// 13000 finds no larger key and asks the wrapped object.
			if (j > errorCode && cache.get(j) == 0) break;
			index++;
		}
		result = found == -1 ? availability.isGooglePlayServicesAvailable(context, errorCode) : found;
		cache.put(errorCode, result);
		return result;
	}

	public final void clearCache() {
		cache.clear();
	}
}
