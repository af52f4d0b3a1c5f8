/*
 * Binder stub for the IChannelStreamCallbacks descriptor that decodes incoming transactions and
 * forwards transfer progress to the abstract onTransferProgress.
 */
package wearable.impl;

import android.os.Parcel;
import android.os.RemoteException;

import binder.BinderStub;

public abstract class ChannelStreamStub extends BinderStub implements ChannelStreamCallbacks {
    public ChannelStreamStub() {
        super("com.google.android.gms.wearable.internal.IChannelStreamCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only transaction code 2 is handled, and any other code returns false.
        if (code != 2) {
            return false;
        }
        // Java evaluates arguments left to right, so bytesTransferred is read first and
        // cumulativeTransferred second.
        onTransferProgress(data.readInt(), data.readInt());
        reply.writeNoException();
        return true;
    }

    @Override
    public abstract void onTransferProgress(int bytesTransferred, int cumulativeTransferred) throws RemoteException;
}
