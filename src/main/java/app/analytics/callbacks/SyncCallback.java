package app.analytics.callbacks;

/**
 * Outcome of one service-layer upload; the callback marks the sent rows accordingly.
 */
public interface SyncCallback {
    void onSuccess();

    void onFailure();
}
