/*
 * Contract for an object that holds one Parcelable value, which can be read and replaced.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableValueHolder {
    void setValue(Parcelable value);

    Parcelable getValue();
}
