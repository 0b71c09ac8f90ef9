// Stands in for com.google.android.gms.fido.fido2.api.common.zzu: a boolean passkey extension (plain data; no Play services here).
package com.google.android.gms.fido.fido2.api.common;

public class zzu {
    final boolean value;

    public zzu(boolean value) {
        this.value = value;
    }
}
