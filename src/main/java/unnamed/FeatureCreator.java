/*
 * Rebuilds a Feature from a field-tagged parcel. readHeader gives the end position, then each
 * field header's id picks the target: 1 for name, 2 for oldVersion, 3 for version. Unknown ids are
 * skipped instead of failing. Missing fields keep their defaults of null, 0 and -1, and
 * finishHeader closes the read at the end position.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;

/**
 * Creates {@link Feature} instances from a {@link Parcel}.
 */
public final class FeatureCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new Feature[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPos = ParcelReader.readHeader(parcel);
        long version = -1L;
        String name = null;
        int oldVersion = 0;
        while (parcel.dataPosition() < endPos) {
            int fieldHead = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(fieldHead)) {
                case 1:  // name
                    name = ParcelReader.readString(parcel, fieldHead);
                    break;

                case 2:  // oldVersion
                    oldVersion = ParcelReader.readInt(parcel, fieldHead);
                    break;

                case 3:  // version
                    version = ParcelReader.readLong(parcel, fieldHead);
                    break;

                default:
                    ParcelReader.skipField(parcel, fieldHead);
                    break;
            }
        }
        ParcelReader.finishHeader(parcel, endPos);
        return new Feature(name, oldVersion, version);
    }
}
