// Stands in for com.google.android.gms.fido.fido2.api.common.zzz: a boolean passkey extension (plain data; no Play services here).
package com.google.android.gms.fido.fido2.api.common;

public class zzz {
    final boolean value;

    public zzz(boolean value) {
        this.value = value;
    }
}
