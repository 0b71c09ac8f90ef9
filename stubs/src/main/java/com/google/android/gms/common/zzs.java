// Stands in for com.google.android.gms.common.zzs: a certificate check request (plain data; no Play services here).
package com.google.android.gms.common;

public class zzs {
    final String callingPackage;
    final boolean allowTestKeys;

    public zzs(String callingPackage, boolean allowTestKeys) {
        this.callingPackage = callingPackage;
        this.allowTestKeys = allowTestKeys;
    }
}
