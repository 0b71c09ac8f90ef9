package unnamed;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * This device as the push registration sees it: its model as the name, and the Play services
 * status code (0 when usable) as the id.
 */
public class DeviceInfo implements IdentifiedItem {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Override
    public int getId() {
        // The status code from GoogleApiAvailability is 0 (SUCCESS) when Play services can be
        // used. Any other value is the reason they cannot.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
