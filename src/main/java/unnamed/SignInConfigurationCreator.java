/*
 * Rebuilds a SignInConfiguration from a Parcel. The object header gives an end position, and
 * fields are read one header at a time until that end. Field 2 becomes the string, field 5 a
 * GoogleSignInOptions built with its CREATOR, and any other field goes to skipUnknownField. A
 * field that never appears stays null, and a repeated field keeps its last value.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

public final class SignInConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        final int end = ParcelReader.validateObjectHeader(parcel);
        String s = null;
        GoogleSignInOptions googleSignInOptions = null;
        while (parcel.dataPosition() < end) {
            final int header = ParcelReader.readHeader(parcel);
            final int v = ParcelReader.getFieldId(header);
            if (v != 2) {
                if (v != 5) {
                    ParcelReader.skipUnknownField(parcel, header);
                }
                else {
                    googleSignInOptions = ParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                }
            }
            else {
                s = ParcelReader.createString(parcel, header);
            }
        }
        // Runs only after the loop has consumed fields up to end, as the last check before
        // construction.
        ParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(s, googleSignInOptions);
    }
    
    @Override
    public final Object[] newArray(final int n) {
        // Returns a typed SignInConfiguration array of the requested size.
        return new SignInConfiguration[n];
    }
}
