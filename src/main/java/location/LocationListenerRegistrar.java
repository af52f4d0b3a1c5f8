/*
 * Registers location updates for a listener. accept is called with a z_2 client and a
 * TaskCompletionSource; it tags the zzba request with the LocationClient's attribution tag and
 * passes the request and the listener holder to zzB. Its result callback chains two steps.
 * CallbackResultWrapper settles the Void task from the status. When zzc fires, a
 * RemoveUpdatesCallback marks the ListenerOperation inactive, removes the location callback and
 * then runs the optional completion.
 */
package location;

import android.os.RemoteException;

import app.api.call.ListenerHolder;
import app.api.call.ThrowingBiConsumer;
import com.google.android.gms.internal.location.z_2;
import com.google.android.gms.internal.location.zzba;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Objects;

public final class LocationListenerRegistrar implements ThrowingBiConsumer {

    public final LocationClient client;

    public final ListenerOperation operation;

    public final LocationCallback callback;

    public final LocationRegistrationCallback completion;

    public final zzba request;

    public final ListenerHolder listenerHolder;

    @Override
    public final void accept(Object obj, Object obj2) throws RemoteException {
        LocationClient locationClient = client;
        ListenerOperation listenerOperation = operation;
        LocationCallback locationCallback = callback;
        LocationRegistrationCallback locationRegistrationCallback = completion;
        zzba locationRequest = request;
        ListenerHolder holder = listenerHolder;
        z_2 remoteClient = (z_2) obj;
        TaskCompletionSource taskSource = (TaskCompletionSource) obj2;
        // Checks the client before its attributionTag and removeLocationUpdates are used; a null
        // client fails here with NullPointerException.
        Objects.requireNonNull(locationClient);
        CallbackResultWrapper callbackResultWrapper = new CallbackResultWrapper(taskSource, new RemoveUpdatesCallback(locationClient, listenerOperation, locationCallback, locationRegistrationCallback));
        // The tag has to be set on the request before zzB sends it.
        locationRequest.zzc(locationClient.attributionTag);
        remoteClient.zzB(locationRequest, holder, callbackResultWrapper);
    }

    public LocationListenerRegistrar(LocationClient locationClient, ListenerOperation listenerOperation, LocationCallback locationCallback, LocationRegistrationCallback locationRegistrationCallback, zzba locationRequest, ListenerHolder listenerHolder) {
        this.client = locationClient;
        this.operation = listenerOperation;
        this.callback = locationCallback;
        this.completion = locationRegistrationCallback;
        this.request = locationRequest;
        this.listenerHolder = listenerHolder;
    }
}
