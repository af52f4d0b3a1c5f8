/*
 * Adapts the EventListener callback to an EventForwarder. Each event's origin, name, params and
 * timestamp are passed straight to the forwarder.
 */
package app.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import app.bridge.EventForwarder;

public final class EventListenerAdapter implements EventListener {
    public final EventForwarder forwarder;
    public final AppMeasurementDynamiteService service;

    public EventListenerAdapter(AppMeasurementDynamiteService service, EventForwarder forwarder) {
        this.service = service;
        this.forwarder = forwarder;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        // A RemoteException from the forwarder is caught so that it never reaches the caller of
        // onEvent.
        try {
            this.forwarder.sendEvent(origin, name, params, timestamp);
        } catch (RemoteException e) {
            BaseAppContext context = this.service.a;
            // If the service's app context field is null, the exception is dropped without being
            // logged.
            if (context != null) {
                context.getLogger().warn().log("Event listener threw exception", e);
            }
        }
    }
}
