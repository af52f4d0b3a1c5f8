package app.api.call;

/** A client connection whose state can be asked. */
public abstract class ClientState {
    /**
     * ApiClientImpl answers this without taking its lock.
     */
    public abstract boolean isConnected();
}
