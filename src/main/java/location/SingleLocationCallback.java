/*
 * Serves a one-shot location request. The first LocationResult completes the task with its last
 * location, and the callback then unregisters itself from the client.
 */
package location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SingleLocationCallback extends LocationCallback {

    public final LocationClient client;

    public final TaskCompletionSource taskSource;

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        // trySetResult ignores any result delivered after the first instead of throwing, which
        // covers deliveries that arrive before the removal takes effect.
        taskSource.trySetResult(locationResult.getLastLocation());
        client.removeLocationUpdates(this);
    }

    @Override
    public final void onLocationAvailability(LocationAvailability locationAvailability) {
    }

    public SingleLocationCallback(LocationClient locationClient, TaskCompletionSource taskSource) {
        this.client = locationClient;
        this.taskSource = taskSource;
    }
}
