package wearable.impl;

import android.os.RemoteException;

/** The wearable service's node and channel calls; each answers through its callback. */
public interface WearableService {
    /**
     * Results come back through the callback, not a return value.
     */
    void clearNodes(ClearNodesCallback callback) throws RemoteException;

    void openChannel(OpenChannelCallback callback, String nodeId, String path) throws RemoteException;
}
