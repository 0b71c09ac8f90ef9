// Stands in for com.google.android.gms.common.Feature: a Play services feature and its version (plain data; no Play services here).
package com.google.android.gms.common;

public class Feature {
    final String name;
    final int oldVersion;
    final long version;

    public Feature(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public long getVersion() {
        return version;
    }
}
