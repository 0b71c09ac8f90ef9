/*
 * Holds one trade server as built by the terminal core and travels between components as a
 * Parcelable. Its flags bitmask is read through isHidden and isDisabled. The Parcel constructor
 * reads fields in the order writeToParcel writes them, and toString gives the server name.
 */
package net.syronix.metatrader4.types;

import android.os.Parcel;
import android.os.Parcelable;

/*
   Trade server of servers base, built by terminal core
*/

public class ServerRecord implements Parcelable {
    /**
     * These bits are tested independently. For example, flags 3 makes both isHidden and isDisabled
     * true, while flags 2 makes only isDisabled true.
     */
    public static final int FLAG_HIDDEN   = 1;
    public static final int FLAG_DISABLED = 2;

    public final String name;
    public final String title;
    public final String company;
    public final String website;
    public final String logo;
    public final String iconFile;
    public final String description;
    /**
     * Stored as the array passed in, with no copy.
     */
    public final byte[] hash;
    // preference of labeled server, 0 if not labeled
    public final int    priority;
    public final int    flags;

    public ServerRecord(final String name, final String title, final String company, final String website,
                        final String logo, final String iconFile, final String description, final byte[] hash,
                        final int priority, final int flags) {
        this.name = name;
        this.title = title;
        this.company = company;
        this.website = website;
        this.logo = logo;
        this.iconFile = iconFile;
        this.description = description;
        this.hash = hash;
        this.priority = priority;
        this.flags = flags;
    }

    protected ServerRecord(final Parcel in) {
        name = in.readString();
        title = in.readString();
        company = in.readString();
        website = in.readString();
        logo = in.readString();
        iconFile = in.readString();
        description = in.readString();
        // The byte array is written together with its length and read back into a new array; a
        // null array stays null.
        hash = in.createByteArray();
        priority = in.readInt();
        flags = in.readInt();
    }

    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public boolean isDisabled() {
        return (flags & FLAG_DISABLED) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(company);
        dest.writeString(website);
        dest.writeString(logo);
        dest.writeString(iconFile);
        dest.writeString(description);
        dest.writeByteArray(hash);
        dest.writeInt(priority);
        // The writeToParcel parameter named flags shadows the field, so this.flags is needed here.
        // Without it, the parcel write flags would be stored instead of the server's flags.
        dest.writeInt(this.flags);
    }

    @Override
    public String toString() {
        return name;
    }

    public static final Creator<ServerRecord> CREATOR = new Creator<ServerRecord>() {
        @Override
        public ServerRecord createFromParcel(final Parcel source) {
            return new ServerRecord(source);
        }

        @Override
        public ServerRecord[] newArray(final int size) {
            return new ServerRecord[size];
        }
    };
}
