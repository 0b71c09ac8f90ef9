/*
 * Reads a zzu back from a Parcel: field 1 supplies its boolean and any other field id is skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.zzu;

public final class BooleanResultCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int ascendingTime = ParcelReader.validateObjectHeader(parcel);
        boolean withAlbumArt = false;
        // ascendingTime serves as the end position of this object; if field 1 never appears, the
        // value passed to zzu stays false.
        while (parcel.dataPosition() < ascendingTime) {
            int header = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(header) != 1) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                withAlbumArt = ParcelReader.readBoolean(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, ascendingTime);
        return new zzu(withAlbumArt);
    }

    @Override
    public final Object[] newArray(int i) {
        return new zzu[i];
    }
}
