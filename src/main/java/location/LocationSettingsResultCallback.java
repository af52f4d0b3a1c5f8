/*
 * Settles a LocationSettingsResponse task from a settings check. setFailedResult fails the task
 * with the given status. setResult chooses success, a resolvable failure or a plain failure from
 * the result's status.
 */
package location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;

import app.api.call.ResultCallback;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationSettingsResultCallback implements ResultCallback {
    public final TaskCompletionSource<LocationSettingsResponse> taskSource;

    @Override
    public final void setFailedResult(Status status) {
        this.taskSource.setException(new ApiException(status));
    }

    @Override
    public final void setResult(Object obj) {
        LocationSettingsResult locationSettingsResult = (LocationSettingsResult) obj;
        Status status = locationSettingsResult.getStatus();
        // Success is tested first and hasResolution second, so only failed statuses that carry a
        // resolution become ResolvableApiException, which lets a caller start that resolution.
        if (status.isSuccess()) {
            this.taskSource.setResult(new LocationSettingsResponse(locationSettingsResult));
        } else if (status.hasResolution()) {
            this.taskSource.setException(new ResolvableApiException(status));
        } else {
            // A failed status without a resolution fails the task with a plain ApiException.
            this.taskSource.setException(new ApiException(status));
        }
    }

    public LocationSettingsResultCallback(TaskCompletionSource<LocationSettingsResponse> taskSource) {
        this.taskSource = taskSource;
    }
}
