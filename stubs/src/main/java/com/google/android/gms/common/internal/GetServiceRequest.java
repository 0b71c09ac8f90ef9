// Stands in for com.google.android.gms.common.internal.GetServiceRequest: a request to bind a Play services service (plain data; no Play services here).
package com.google.android.gms.common.internal;

public class GetServiceRequest {
    final int serviceId;
    final String attributionTag;

    public GetServiceRequest(int serviceId, String attributionTag) {
        this.serviceId = serviceId;
        this.attributionTag = attributionTag;
    }
}
