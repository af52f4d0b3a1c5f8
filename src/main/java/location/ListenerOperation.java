package location;

import app.api.call.ThrowingBiConsumer;
import com.google.android.gms.internal.location.z_2;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Base for remote listener steps. The flag lets RemoveUpdatesCallback stop a later removal.
 */
public abstract class ListenerOperation implements ThrowingBiConsumer<z_2, TaskCompletionSource<Boolean>> {

    // Cleared once the location updates have been removed
    public boolean active = true;

    public ListenerOperation() {
    }
}
