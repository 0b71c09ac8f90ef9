/*
 * Rebuilds a zzz from a parcel by reading field 1 as a boolean and skipping every other field
 * until the object's end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.zzz;

public final class FidoBooleanCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int size = ParcelReader.readSize(parcel);
        // Stays false when field 1 is absent; if field 1 appears twice, the later value wins.
        boolean value = false;
        while (parcel.dataPosition() < size) {
            int header = ParcelReader.readFieldHeader(parcel);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipField(parcel, header);
                continue;
            }
            value = ParcelReader.readBoolean(parcel, header);
        }
        ParcelReader.validateEnd(parcel, size);
        return new zzz(value);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzz[size];
    }
}
