package app.api.call;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import common.ConnectionSettings;

/**
 * A client while it connects: it waits for sign-in (unless sign-in is optional and cannot be
 * resolved), then reports the connection, or the first failure, to its callbacks.
 */
public class ApiClientImpl extends ClientState {
    /**
     * The step only advances out of STEP_SIGN_IN, while STEP_FAILED can be set from any step.
     */
    public static final int STEP_SIGN_IN = 0;
    public static final int STEP_CONNECTED = 1;
    public static final int STEP_FAILED = 2;

    /** Starts sign-in; the response comes back through the callbacks. */
    public interface SignInClient {
        void signIn(SignInCallbacks callbacks);
    }

    public final Lock lock = new ReentrantLock();
    public final ConnectionManager manager;
    public final ConnectionSettings clientSettings;
    public final SignInClient signInClient;
    public final boolean signInOptional;
    public int step = STEP_SIGN_IN;
    public boolean signInSkipped;
    public boolean accountResolved;
    public IAccountAccessor accountAccessor;
    public boolean saveDefaultAccount;
    public boolean fromCrossClientAuth;

    public ConnectionResult connectionResult;
    public ConnectionResult lastConnectionResult;
    public Bundle connectionHint;
    public boolean suspended;
    public GoogleApiClient.ConnectionCallbacks callbacks;
    public GoogleApiClient.OnConnectionFailedListener failureListener;
    public ClientCallbacks delegate;

    public ApiClientImpl(ConnectionManager manager, ConnectionSettings clientSettings, SignInClient signInClient,
            boolean signInOptional) {
        this.manager = manager;
        this.clientSettings = clientSettings;
        this.signInClient = signInClient;
        this.signInOptional = signInOptional;
        // Registers this client with the manager, so sign-in tasks posted to its handler run
        // against it.
        manager.client = this;
    }

    public boolean inStep(int expected) {
        return step == expected;
    }

    /** Connects without an account: sign-in was optional and could not be resolved. */
    public void skipSignIn() {
        signInSkipped = true;
        accountAccessor = null;
    }

    public void tryFinishConnecting() {
        // Finishes only once, from the sign-in step, and only after an account was resolved or an
        // allowed skip; later calls do nothing.
        if (step == STEP_SIGN_IN && (accountResolved || signInSkipped)) {
            step = STEP_CONNECTED;
            connectionResult = ConnectionResult.RESULT_SUCCESS;
            notifyCallbacks(this);
        }
    }

    public void onFailure(ConnectionResult result) {
        // A failure is recorded from any step, even after connecting, and is reported when it is a
        // new result.
        step = STEP_FAILED;
        connectionResult = result;
        notifyCallbacks(this);
    }

    @Override
    public boolean isConnected() {
        // Reads the last reported result, so the client counts as connected only after
        // notifyCallbacks ran for a success.
        return lastConnectionResult != null && lastConnectionResult.isSuccess();
    }

    /** Tells the callbacks of the connection result, once per new result. */
    public static void notifyCallbacks(ApiClientImpl client) {
        ConnectionResult result = client.connectionResult;
        // Compared by reference: the same result object is never reported twice, though an equal
        // new object would be.
        if (result == null || result == client.lastConnectionResult) {
            return;
        }
        // Recorded before the callbacks run, so a callback that calls back in is not told again.
        client.lastConnectionResult = result;
        if (result.isSuccess()) {
            if (client.callbacks != null) {
                client.callbacks.onConnected(client.connectionHint);
            }
            if (client.delegate != null) {
                client.delegate.onConnected(client.connectionHint);
            }
        } else {
            if (client.failureListener != null) {
                client.failureListener.onConnectionFailed(result);
            }
            if (client.delegate != null) {
                client.delegate.onConnectionFailed(result);
            }
        }
    }
}
