/*
 * Unregisters a listener. While the inherited active flag is set, accept looks up the holder's
 * listener key and asks z_2 to remove it, and a BooleanStatusCallback reports the outcome.
 */
package location;

import android.os.RemoteException;

import app.api.call.ListenerHolder;
import com.google.android.gms.internal.location.z_2;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationListenerRemover extends ListenerOperation {

    public final ListenerHolder listenerHolder;

    @Override
    public final void accept(z_2 remoteClient, TaskCompletionSource<Boolean> taskSource) throws RemoteException {
        // Once RemoveUpdatesCallback clears active, accept returns without contacting the service
        // or settling the task.
        if (active) {
            BooleanStatusCallback booleanStatusCallback = new BooleanStatusCallback(taskSource);
            try {
                ListenerHolder.ListenerKey listenerKey = listenerHolder.getListenerKey();
                if (listenerKey != null) {
                    remoteClient.zzH(listenerKey, booleanStatusCallback);
                }
            } catch (RuntimeException e) {
                // A RuntimeException from the key lookup or from zzH fails the task instead of
                // propagating.
                taskSource.trySetException(e);
            }
        }
    }

    public LocationListenerRemover(LocationClient locationClient, ListenerHolder listenerHolder) {
        this.listenerHolder = listenerHolder;
    }
}
