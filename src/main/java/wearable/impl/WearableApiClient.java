package wearable.impl;

import android.content.IntentFilter;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation.ResultHolder;
import com.google.android.gms.common.api.internal.ListenerHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.ServiceClient;

/** The client of the wearable service that the node and channel requests run against. */
public class WearableApiClient implements ServiceClient, com.google.android.gms.common.api.a_2.b_2 {
    public final WearableService service;

    /** The registered listeners, each with the filters of the events it receives. */
    public final Map<Object, IntentFilter[]> listeners = new ConcurrentHashMap<>();

    public WearableApiClient(WearableService service) {
        this.service = service;
    }

    @Override
    public Object getService() {
        return service;
    }

    public void addListener(ResultHolder resultHolder, Object listener, ListenerHolder listenerHolder, String channelToken,
            IntentFilter[] filters) {
        // Re-adding a listener replaces its filters. ConcurrentHashMap rejects a null listener or
        // null filters with NullPointerException. The registration always succeeds.
        listeners.put(listener, filters);
        resultHolder.setResult(Status.RESULT_SUCCESS);
    }

    public void addListener(ResultHolder resultHolder, Object listener, Object listenerHolder, IntentFilter[] filters) {
        // The holder argument is dropped, and the token is passed as null.
        addListener(resultHolder, listener, null, null, filters);
    }

    public void removeListener(ResultHolder resultHolder, Object listener) {
        // Removing an unknown listener, or removing one twice, ends with UNKNOWN_LISTENER instead
        // of throwing.
        resultHolder.setResult(listeners.remove(listener) != null ? Status.RESULT_SUCCESS
                : new Status(com.google.android.gms.wearable.WearableStatusCodes.UNKNOWN_LISTENER));
    }
}
