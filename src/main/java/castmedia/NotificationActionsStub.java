/*
 * Receiving side of the notification actions binder interface: decodes a transaction code and
 * answers from abstract methods that a subclass supplies. Codes 3 and 4 pair with the calls
 * NotificationActionsProxy makes. Code 1 returns a fixed integer, and code 2 returns the callback
 * binder. Each branch writes the no-exception header before its payload, in the order the reader
 * expects.
 */
package castmedia;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.internal.cast.s_2;
import com.google.android.gms.internal.cast.x_2;

import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Binder stub that dispatches incoming transactions to a {@link NotificationActionsProvider}.
 *
 * @see NotificationActionsProvider
 */
public abstract class NotificationActionsStub extends s_2 implements NotificationActionsProvider {

    public NotificationActionsStub() {
        super("com.google.android.gms.cast.framework.media.INotificationActionsProvider");
    }

    @Override
    public final boolean a(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Unknown codes fall through to return false, leaving reply untouched.
        switch (code) {
            case 1:
                reply.writeNoException();
                // Code 1 reads nothing from data and replies with this fixed integer, as code 3 of
                // ImagePickerStub does.
                reply.writeInt(12451000);
                return true;
            case 2:
                IObjectWrapper callbackBinder = getCallbackBinder();
                reply.writeNoException();
                x_2.zze(reply, callbackBinder);
                return true;
            case 3:
                List<NotificationAction> notificationActions = getNotificationActions();
                reply.writeNoException();
                // The list goes out with writeTypedList, which the proxy reads back with
                // createTypedArrayList and NotificationAction.CREATOR.
                reply.writeTypedList(notificationActions);
                return true;
            case 4:
                int[] compactViewActionIndices = getCompactViewActionIndices();
                reply.writeNoException();
                reply.writeIntArray(compactViewActionIndices);
                return true;
        }
        return false;
    }

    @Override
    public abstract IObjectWrapper getCallbackBinder() throws RemoteException;

    @Override
    public abstract List<NotificationAction> getNotificationActions() throws RemoteException;

    @Override
    public abstract int[] getCompactViewActionIndices() throws RemoteException;
}
