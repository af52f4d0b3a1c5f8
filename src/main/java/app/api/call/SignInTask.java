package app.api.call;

/**
 * Work on a sign-in response, run on the client's handler; it is dropped if the client it was made
 * for is no longer the one connecting.
 */
public abstract class SignInTask {
    public final ClientState state;

    public SignInTask(ClientState state) {
        this.state = state;
    }

    public abstract void handleSignInResponse();

    public final void runOn(ApiClientImpl client) {
        client.lock.lock();
        try {
            // The identity check runs under the client lock, so a response for a replaced client
            // is dropped.
            if (client == state) {
                handleSignInResponse();
            }
        } finally {
            client.lock.unlock();
        }
    }
}
