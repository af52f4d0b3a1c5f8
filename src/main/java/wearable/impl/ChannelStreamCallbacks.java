package wearable.impl;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which transfer progress on a channel stream is reported as two ints.
 */
public interface ChannelStreamCallbacks extends IInterface {
    void onTransferProgress(int bytesTransferred, int cumulativeTransferred) throws RemoteException;
}
