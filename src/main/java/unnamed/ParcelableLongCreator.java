/*
 * Rebuilds a zzab from a Parcel by reading field headers up to the object's recorded end. It keeps
 * the long from field id 1, skips every other field, and newArray supplies zzab arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.zzab;

public final class ParcelableLongCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Stays 0 when field 1 is absent; if field 1 appears twice, the last value wins.
        long longs = 0L;
        int l = ParcelReader.validateObjectHeader(parcel);

        while(parcel.dataPosition() < l) {
            int i = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(i) != 1) {
                ParcelReader.skipUnknownField(parcel, i);
            } else {
                longs = ParcelReader.readLong(parcel, i);
            }
        }

        ParcelReader.ensureAtEnd(parcel, l);
        return new zzab(longs);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzab[i];
    }
}
