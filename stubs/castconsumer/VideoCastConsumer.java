package castconsumer;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Stand-in for the Cast Companion Library's media consumer (the library is not served): the
 * receiver application and remote media callbacks, with empty defaults that a consumer overrides.
 */
public class VideoCastConsumer extends BaseCastConsumer {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onMediaQueueOperationResult(int operationType, int statusCode) {
    }

    public void onMediaLoadResult(int statusCode) {
    }
}
