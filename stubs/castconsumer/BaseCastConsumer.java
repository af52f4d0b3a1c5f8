package castconsumer;

/**
 * Stand-in for the Cast Companion Library's base consumer (the library is not served): the
 * connection callbacks of a cast manager, with empty defaults that a consumer overrides.
 */
public class BaseCastConsumer {

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onDisconnectionReason(int reason) {
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }
}
