/*
 * Rebuilds a Play services ConnectionTelemetryConfiguration from a Parcel that was written as
 * tagged fields. It reads the object header to find where the fields end, then loops over the
 * field headers. Each known field id is stored in a local and each unknown one is skipped. Finally
 * it checks that the position reached the end before calling the constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class ConnectionTelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: null, false or 0.
        RootTelemetryConfiguration rootConfiguration = null;
        int[] firstKeys = null;
        int[] secondKeys = null;
        boolean firstEnabled = false;
        boolean secondEnabled = false;
        int limit = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Ids map to fields as 1 the root configuration, 2 and 3 the two flags, 4 and 6 the
            // two int arrays, and 5 the int limit. Field order in the parcel doesn't matter, and a
            // repeated id keeps its last value.
            switch (ParcelReader.getFieldId(header)) {
                default: {
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                case 6: {
                    secondKeys = ParcelReader.createIntArray(parcel, header);
                    break;
                }
                case 5: {
                    limit = ParcelReader.readInt(parcel, header);
                    break;
                }
                case 4: {
                    firstKeys = ParcelReader.createIntArray(parcel, header);
                    break;
                }
                case 3: {
                    secondEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 2: {
                    firstEnabled = ParcelReader.readBoolean(parcel, header);
                    break;
                }
                case 1: {
                    rootConfiguration = ParcelReader.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                }
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // Argument order differs from id order: flags 2 and 3 come before array 4, then limit 5,
        // then array 6.
        return new ConnectionTelemetryConfiguration(rootConfiguration, firstEnabled, secondEnabled, firstKeys, limit, secondKeys);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed array, so callers can cast it to ConnectionTelemetryConfiguration[].
        return new ConnectionTelemetryConfiguration[size];
    }
}
