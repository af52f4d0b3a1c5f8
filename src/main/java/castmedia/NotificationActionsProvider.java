package castmedia;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.media.NotificationAction;

import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder interface that provides the {@link NotificationAction} instances and decides which of
 * the actions are shown in the compact view.
 */
public interface NotificationActionsProvider extends IInterface {

    /**
     * Returns the actions to show in the notification. The list is sent over IPC.
     */
    List<NotificationAction> getNotificationActions() throws RemoteException;

    /**
     * Returns the indices of the actions from {@link #getNotificationActions()} that are shown
     * in the compact view.
     */
    int[] getCompactViewActionIndices() throws RemoteException;

    /**
     * Returns the callback object wrapped as an {@code IObjectWrapper}.
     */
    IObjectWrapper getCallbackBinder() throws RemoteException;
}
