/*
 * Rebuilds a PublicKeyCredentialRpEntity from a field-tagged parcel. Fields 2, 3 and 4 each hold a
 * string that is passed to the constructor in that order; a field that never appears stays null,
 * and other field ids are skipped.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity;

public final class RpEntityCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int l = ParcelReader.validateObjectHeader(parcel);
    String string2 = null;
    String string3 = null;
    String string4 = null;
    // The nested ifs act as a switch on the field id; each continue skips the remaining branches,
    // and a repeated id overwrites the earlier value.
    while(parcel.dataPosition() < l) {
      int n = ParcelReader.readHeader(parcel);
      int n2 = ParcelReader.getFieldId(n);
      if(n2 != 2) {
        if(n2 != 3) {
          if(n2 != 4) {
            ParcelReader.skipUnknownField(parcel, n);
            continue;
          }
          string4 = ParcelReader.createString(parcel, n);
          continue;
        }
        string3 = ParcelReader.createString(parcel, n);
        continue;
      }
      string2 = ParcelReader.createString(parcel, n);
    }
    // Checks that the reads ended exactly at the end position from the header before the entity is
    // built.
    ParcelReader.ensureAtEnd(parcel, l);
    return new PublicKeyCredentialRpEntity(string2, string3, string4);
  }

  @Override
  public final Object[] newArray(int n) {
    return new PublicKeyCredentialRpEntity[n];
  }
}
