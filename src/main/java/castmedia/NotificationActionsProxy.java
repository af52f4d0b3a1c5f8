/*
 * Caller side of the notification actions binder interface: each method sends a transaction to the
 * remote binder and decodes the reply parcel.
 */
package castmedia;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.internal.cast.a_2;

import java.util.List;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class NotificationActionsProxy extends a_2 implements NotificationActionsProvider {

    public NotificationActionsProxy(IBinder iBinder) {
        // The descriptor matches the one in NotificationActionsStub, whose switch answers the same
        // transaction codes.
        super(iBinder, "com.google.android.gms.cast.framework.media.INotificationActionsProvider");
    }

    @Override
    public final List<NotificationAction> getNotificationActions() throws RemoteException {
        // Code 3 pairs with the stub's writeTypedList branch, so the reply is read back as a typed
        // list of NotificationAction.
        Parcel reply = b(3, a());
        List<NotificationAction> actions = reply.createTypedArrayList(NotificationAction.CREATOR);
        // The reply is recycled only after the list has been built from it.
        reply.recycle();
        return actions;
    }

    @Override
    public final int[] getCompactViewActionIndices() throws RemoteException {
        Parcel reply = b(4, a());
        int[] indices = reply.createIntArray();
        reply.recycle();
        return indices;
    }

    @Override
    public final IObjectWrapper getCallbackBinder() throws RemoteException {
        throw null;
    }
}
