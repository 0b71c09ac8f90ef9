/*
 * Rebuilds a zbu object from a parcel laid out as tagged fields. The object header gives the end
 * position, then each field header is read in turn: field 1 is read as a Credential and every
 * other field is skipped. Finally the reader checks that the parcel stops exactly at that end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.internal.auth_api.zbu;

public final class CredentialCreator2 implements Parcelable.Creator {
    @Override
    public final  Object createFromParcel(Parcel parcel) {
        int l = ParcelReader.validateObjectHeader(parcel);
        Credential credential = null;
        // Each pass consumes one whole field, so the loop advances until the end found in the
        // header.
        while (parcel.dataPosition() < l) {
            int n = ParcelReader.readHeader(parcel);
            if (ParcelReader.getFieldId(n) != 1) {
                ParcelReader.skipUnknownField(parcel, n);
            } else {
                // If field 1 appears more than once, the last copy wins. If it never appears, zbu
                // is built with null.
                credential = ParcelReader.createParcelable(
                    parcel,
                    n,
                    Credential.CREATOR
                );
            }
        }
        ParcelReader.ensureAtEnd(parcel, l);
        return new zbu(credential);
    }

    @Override
    public final  Object[] newArray(int size) {
        return new zbu[size];
    }
}
