// Stands in for com.google.android.gms.common.zzq: the answer to a certificate query (plain data; no Play services here).
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

public class zzq implements Parcelable {
    final boolean result;
    final String errorMessage;
    final int statusValue;

    public zzq(boolean result, String errorMessage, int statusValue) {
        this.result = result;
        this.errorMessage = errorMessage;
        this.statusValue = statusValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a plain fixed order without SafeParcelable headers, unlike
        // Play services, so only this class's CREATOR reads them.
        dest.writeInt(result ? 1 : 0);
        dest.writeString(errorMessage);
        dest.writeInt(statusValue);
    }

    public static final Creator<zzq> CREATOR = new Creator<zzq>() {
        @Override
        public zzq createFromParcel(Parcel in) {
            return new zzq(in.readInt() != 0, in.readString(), in.readInt());
        }

        @Override
        public zzq[] newArray(int size) {
            return new zzq[size];
        }
    };
}
