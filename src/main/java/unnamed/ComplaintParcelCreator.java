/*
 * Rebuilds a zzcl object from a Parcel written as a header followed by tagged fields.
 * readObjectHeader yields the end offset, then each field header is read and dispatched on its id:
 * ids 1 and 2 are longs, 3 a boolean, 4 to 6 and 8 strings, and 7 a Bundle. Fields that never
 * appear keep their zero, false or null defaults.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.measurement.zzcl;

public final class ComplaintParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectHeader(parcel);
    long firstLong = 0L;
    long secondLong = 0L;
    boolean flag = false;
    String firstString = null;
    String secondString = null;
    String thirdString = null;
    Bundle bundle = null;
    String fourthString = null;
    while (parcel.dataPosition() < end) {
      int header = ParcelReader.readHeader(parcel);
      switch (ParcelReader.getFieldId(header)) {
        case 1:
          firstLong = ParcelReader.readLong(parcel, header);
          continue;
        case 2:
          secondLong = ParcelReader.readLong(parcel, header);
          continue;
        case 3:
          flag = ParcelReader.readBoolean(parcel, header);
          continue;
        case 4:
          firstString = ParcelReader.readString(parcel, header);
          continue;
        case 5:
          secondString = ParcelReader.readString(parcel, header);
          continue;
        case 6:
          thirdString = ParcelReader.readString(parcel, header);
          continue;
        case 7:
          bundle = ParcelReader.readBundle(parcel, header);
          continue;
        case 8:
          fourthString = ParcelReader.readString(parcel, header);
          continue;
        default:
          // Unknown ids are skipped by their header, so the loop goes on reading the fields it
          // knows.
          ParcelReader.skipField(parcel, header);
      }
    }
    ParcelReader.ensureAtEnd(parcel, end);
    // Arguments are passed in field-id order, 1 to 8, which must match the zzcl constructor.
    return new zzcl(firstLong, secondLong, flag, firstString, secondString, thirdString, bundle, fourthString);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zzcl[size];
  }
}
