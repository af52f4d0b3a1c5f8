/*
 * Marks a list of rows in the journey cache database as sent after a successful upload, or as not
 * sent after a failed one. Both updates hold the ERROR_LOGS monitor, so they never overlap other
 * code that synchronises on it.
 */
package app.analytics.sync;

import app.analytics.callbacks.SyncCallback;
import app.analytics.database.DatabaseLocks;
import actionstore.JourneyCacheDatabase;

import java.util.List;

public class ErrorListSyncCallback implements SyncCallback {

    public final DataUploader uploader;

    public final List items;

    public ErrorListSyncCallback(DataUploader uploader, List items) {
        this.uploader = uploader;
        this.items = items;
    }

    @Override
    public void onSuccess() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.ERROR_LOGS) {
            new JourneyCacheDatabase(uploader.context).updateSentFlags(items, true);
        }
    }

    @Override
    public void onFailure() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.ERROR_LOGS) {
            new JourneyCacheDatabase(uploader.context).updateSentFlags(items, false);
        }
    }
}
