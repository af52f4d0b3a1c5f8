/*
 * Keeps its holder; subclasses supply execute over a client and task source.
 */
package apiinternal;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for an obfuscated listener-registration call of a Play services build, written from
 * wearable.impl.ChannelListenerRequest: keeps the listener's holder; execute runs the registration
 * against a client and ends the task.
 */
public abstract class ListenerRequest {
    public final ListenerHolder holder;

    public ListenerRequest(ListenerHolder holder) {
        this.holder = holder;
    }

    public abstract void execute(com.google.android.gms.common.api.a_2.b_2 client, TaskCompletionSource source)
            throws RemoteException;
}
