// Stands in for com.google.android.gms.fido.fido2.api.common.zzab: a long-valued passkey extension (plain data; no Play services here).
package com.google.android.gms.fido.fido2.api.common;

public class zzab {
    final long value;

    public zzab(long value) {
        this.value = value;
    }
}
