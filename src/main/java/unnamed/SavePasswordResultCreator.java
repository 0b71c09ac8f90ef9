/*
 * Rebuilds a SavePasswordResult from a field-tagged parcel. Field headers are read until the end
 * position from readHeader. Field 1 is read as a PendingIntent and every other id is skipped, so
 * the intent stays null when field 1 is absent.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.SavePasswordResult;

public final class SavePasswordResultCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new SavePasswordResult[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = ParcelReader.readHeader(parcel);
        PendingIntent intent = null;
        while (parcel.dataPosition() < endPosition) {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1) {
                ParcelReader.skipField(parcel, header);
            } else {
                intent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
            }
        }
        ParcelReader.finishHeader(parcel, endPosition);
        return new SavePasswordResult(intent);
    }
}
