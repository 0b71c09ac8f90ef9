// Stands in for com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity: the relying party of a passkey request (plain data; no Play services here).
package com.google.android.gms.fido.fido2.api.common;

public class PublicKeyCredentialRpEntity {
    final String id;
    final String name;
    final String icon;

    public PublicKeyCredentialRpEntity(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
