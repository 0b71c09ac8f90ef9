/*
 * Rebuilds TelemetryData from a parcel by reading tagged fields up to the end the header gives.
 * Field 1 becomes the int and field 2 a typed list of MethodInvocation; others are skipped, and
 * absent ones stay 0 and null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;

import java.util.ArrayList;

public final class TelemetryDataCreator implements Parcelable.Creator
{
    @Override
    public final Object[] newArray(int i) {
        return new TelemetryData[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateHeader(parcel);
        int i = 0;
        ArrayList arrayList = null;
        // Fields may come in any order, and a repeated field overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId == 1) {
                i = ParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipField(parcel, header);
            } else {
                arrayList = ParcelReader.createTypedList(parcel, header, MethodInvocation.CREATOR);
            }
        }
        // Checks that reading stopped exactly at the end the header gave.
        ParcelReader.ensureAtEnd(parcel, end);
        return new TelemetryData(i, arrayList);
    }
}
