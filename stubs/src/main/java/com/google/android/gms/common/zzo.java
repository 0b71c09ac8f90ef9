// Stands in for com.google.android.gms.common.zzo: a certificate query sent to Play services (plain data; no Play services here).
package com.google.android.gms.common;

public class zzo {
    final String callingPackage;
    final boolean allowTestKeys;

    public zzo(String callingPackage, boolean allowTestKeys) {
        this.callingPackage = callingPackage;
        this.allowTestKeys = allowTestKeys;
    }
}
