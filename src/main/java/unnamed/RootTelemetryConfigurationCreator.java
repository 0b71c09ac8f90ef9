/*
 * Rebuilds a RootTelemetryConfiguration from a header-delimited parcel of tagged fields. Ids 1, 4
 * and 5 are ints and 2 and 3 are booleans, and they are passed to the constructor in id order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class RootTelemetryConfigurationCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		int end = ParcelReader.readObjectHeader(parcel);
		// Fields absent from the parcel keep these defaults of 0 and false.
		int version = 0;
		boolean privacy = false;
		boolean performance = false;
		int interval = 0;
		int limit = 0;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
				case 1:
					version = ParcelReader.readInt(parcel, header);
					break;
				case 2:
					privacy = ParcelReader.readBoolean(parcel, header);
					break;
				case 3:
					performance = ParcelReader.readBoolean(parcel, header);
					break;
				case 4:
					interval = ParcelReader.readInt(parcel, header);
					break;
				case 5:
					limit = ParcelReader.readInt(parcel, header);
					break;
				default:
					// Unknown field ids are skipped, so a parcel with extra fields still reads.
					ParcelReader.skipField(parcel, header);
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new RootTelemetryConfiguration(version, privacy, performance, interval, limit);
	}

	@Override
	public final Object[] newArray(int i) {
		return new RootTelemetryConfiguration[i];
	}
}
