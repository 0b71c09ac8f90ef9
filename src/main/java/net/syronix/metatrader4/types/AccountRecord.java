/*
 * Holds one account as built by the terminal core and lets it travel between Android components as
 * a Parcelable. The public constructor turns its three MQString arguments into Java strings. The
 * Parcel constructor reads the fields back in the same order writeToParcel writes them, so the two
 * must always change together. Every field is final once built.
 */
package net.syronix.metatrader4.types;

import android.os.Parcel;
import android.os.Parcelable;

import net.syronix.metatrader4.tools.MQString;

/*
   Account of accounts base, built by terminal core
*/

public class AccountRecord implements Parcelable {
    public final long    login;
    public final String  server;
    public final String  name;
    public final String  company;
    public final String  currency;
    public final int     leverage;
    public final double  balance;
    public final int     digits;
    // time of last balance update, 0 if the account was never connected
    public final long    lastUpdate;
    public final boolean demo;
    public final boolean contest;
    public final boolean readOnly;
    public final boolean passwordSaved;
    public final boolean preferred;
    public final String  broker;

    public AccountRecord(final long login, final MQString server, final MQString name, final MQString company,
                         final String currency, final int leverage, final double balance, final int digits,
                         final long lastUpdate, final boolean demo, final boolean contest, final boolean readOnly,
                         final boolean passwordSaved, final boolean preferred, final String broker) {
        this.login = login;
        // A null MQString becomes an empty string, so server, name and company are never null.
        // Currency and broker are kept as passed and may be null.
        this.server = server == null ? "" : server.toString();
        this.name = name == null ? "" : name.toString();
        this.company = company == null ? "" : company.toString();
        this.currency = currency;
        this.leverage = leverage;
        this.balance = balance;
        this.digits = digits;
        this.lastUpdate = lastUpdate;
        this.demo = demo;
        this.contest = contest;
        this.readOnly = readOnly;
        this.passwordSaved = passwordSaved;
        this.preferred = preferred;
        this.broker = broker;
    }

    /**
     * Reads each field in exactly the order writeToParcel wrote it. Reading one out of order would
     * shift every later value into the wrong field.
     */
    protected AccountRecord(final Parcel in) {
        login = in.readLong();
        server = in.readString();
        name = in.readString();
        company = in.readString();
        currency = in.readString();
        leverage = in.readInt();
        balance = in.readDouble();
        digits = in.readInt();
        lastUpdate = in.readLong();
        // Booleans travel as ints: true is written as 1, and any nonzero value reads back as true,
        // so demo set to true round-trips as true.
        demo = in.readInt() != 0;
        contest = in.readInt() != 0;
        readOnly = in.readInt() != 0;
        passwordSaved = in.readInt() != 0;
        preferred = in.readInt() != 0;
        broker = in.readString();
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(login);
        dest.writeString(server);
        dest.writeString(name);
        dest.writeString(company);
        dest.writeString(currency);
        dest.writeInt(leverage);
        dest.writeDouble(balance);
        dest.writeInt(digits);
        dest.writeLong(lastUpdate);
        dest.writeInt(demo ? 1 : 0);
        dest.writeInt(contest ? 1 : 0);
        dest.writeInt(readOnly ? 1 : 0);
        dest.writeInt(passwordSaved ? 1 : 0);
        dest.writeInt(preferred ? 1 : 0);
        dest.writeString(broker);
    }

    /**
     * Android uses this creator to rebuild records from a parcel and to make typed arrays of them.
     */
    public static final Creator<AccountRecord> CREATOR = new Creator<AccountRecord>() {
        @Override
        public AccountRecord createFromParcel(final Parcel source) {
            return new AccountRecord(source);
        }

        @Override
        public AccountRecord[] newArray(final int size) {
            return new AccountRecord[size];
        }
    };
}
