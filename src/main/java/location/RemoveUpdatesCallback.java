/*
 * Completion step that ends a registration. It marks the ListenerOperation inactive, removes the
 * location callback from the LocationClient, then runs the optional next completion.
 */
package location;

public final class RemoveUpdatesCallback implements LocationRegistrationCallback {
    public final LocationClient client;

    public final ListenerOperation operation;

    public final LocationCallback locationCallback;

    public final LocationRegistrationCallback completion;

    @Override
    public final void onComplete() {
        LocationClient locationClient = client;
        ListenerOperation listenerOperation = operation;
        LocationCallback callback = locationCallback;
        LocationRegistrationCallback registrationCallback = completion;
        // Cleared first, so if the operation is a LocationListenerRemover, its later accept
        // returns without contacting the service.
        listenerOperation.active = false;
        locationClient.removeLocationUpdates(callback);
        // completion may be null, in which case the chain ends here.
        if (registrationCallback != null) {
            registrationCallback.onComplete();
        }
    }

    public RemoveUpdatesCallback(LocationClient locationClient, ListenerOperation listenerOperation, LocationCallback callback, LocationRegistrationCallback registrationCallback) {
        this.client = locationClient;
        this.operation = listenerOperation;
        this.locationCallback = callback;
        this.completion = registrationCallback;
    }
}
