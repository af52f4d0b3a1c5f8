package app.api.call;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

/**
 * A client without a connection of its own: it runs calls through its api; the connection
 * methods are not supported and throw with the given message.
 */
public abstract class ConnectionlessOperation {
    /**
     * The message carried by every unsupported connection method.
     */
    public final String unsupportedMessage;

    public ConnectionlessOperation(String unsupportedMessage) {
        this.unsupportedMessage = unsupportedMessage;
    }

    public abstract <A extends Api.AnyClient, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(T call);

    public abstract <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T execute(T call);

    public abstract Context getContext();

    public abstract Looper getLooper();

    public abstract void onStartLifecycle(LifecycleHandler manager);

    public abstract void onStopLifecycle(LifecycleHandler manager);

    /**
     * There is no connection to manage, so connect, disconnect and isConnected all throw
     * UnsupportedOperationException.
     */
    public void connect() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    public void disconnect() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }

    /**
     * Even asking throws, so callers must not check the connection of such a client.
     */
    public boolean isConnected() {
        throw new UnsupportedOperationException(unsupportedMessage);
    }
}
