package app.api.call;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a connecting client's work on its looper: message 1 carries a sign-in task, message 2 an
 * exception thrown by background work, rethrown here.
 */
public final class ConnectionManager {
    public final ManagedApiClient apiClient = new ManagedApiClient();
    public final Map<Api.AnyClientKey<?>, Api.Client> clients = new HashMap<>();
    public final Handler handler;
    public ApiClientImpl client;

    public ConnectionManager(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // The task runs under the client's lock, and only if its client is still the
                // connecting one.
                if (msg.what == 1) {
                    ((SignInTask) msg.obj).runOn(client);
                } else if (msg.what == 2) {
                    // Throwing here brings the background error up on the looper's thread.
                    throw (RuntimeException) msg.obj;
                }
            }
        };
    }
}
