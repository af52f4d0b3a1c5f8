package wearable.impl;

import common.ServiceClient;

/** The client of the wearable service that the node and channel requests run against. */
public class WearableApiClient implements ServiceClient, com.google.android.gms.common.api.a_2.b_2 {
    public final WearableService service;

    public WearableApiClient(WearableService service) {
        this.service = service;
    }

    @Override
    public Object getService() {
        return service;
    }
}
