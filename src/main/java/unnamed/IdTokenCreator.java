/*
 * Rebuilds an IdToken from a field-tagged Parcel. It reads the object header to find where the
 * object ends, then loops over field headers, taking field 1 as the account type and field 2 as
 * the token string and skipping any other id.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;

public final class IdTokenCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        String accountType = null;
        String idToken = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Fields may appear in any order. A missing field stays null, and a repeated one keeps
            // its last value.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    ParcelReader.skipUnknownField(parcel, header);
                } else {
                    idToken = ParcelReader.createString(parcel, header);
                }
            } else {
                accountType = ParcelReader.createString(parcel, header);
            }
        }
        // Checks that reading stopped exactly at the recorded end.
        ParcelReader.ensureAtEnd(parcel, end);
        return new IdToken(accountType, idToken);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a typed IdToken array of the requested length.
        return new IdToken[i];
    }
}
