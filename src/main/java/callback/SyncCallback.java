package callback;

/**
 * Outcome of one analytics upload.
 */
public interface SyncCallback {
    void onSuccess();

    void onError();
}
