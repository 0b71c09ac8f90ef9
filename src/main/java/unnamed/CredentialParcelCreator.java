/*
 * Rebuilds a zbp from a field-tagged parcel. validateObjectHeader gives the end position, and the
 * loop reads each field header until it reaches it. Only field 1 is read, as a Credential through
 * Credential.CREATOR; every other field id is skipped, and ensureAtEnd checks the reader stopped
 * exactly at the end.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.internal.auth_api.zbp;

public final class CredentialParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int l = ParcelReader.validateObjectHeader(parcel);
    Credential credential = null;
    while(parcel.dataPosition() < l) {
      int n = ParcelReader.readHeader(parcel);
      if(ParcelReader.getFieldId(n) != 1) {
        ParcelReader.skipUnknownField(parcel, n);
      } else {
        // If field 1 appears twice, the later value wins; if it never appears, zbp gets null.
        credential = ParcelReader.createParcelable(parcel, n, Credential.CREATOR);
      }
    }
    ParcelReader.ensureAtEnd(parcel, l);
    return new zbp(credential);
  }

  @Override
  public final Object[] newArray(int n) {
    return new zbp[n];
  }
}
