/*
 * Flags the listed rows in the serialised analytics database as sent when the upload succeeds and
 * as not sent when it fails. Each update runs while holding the TOKENS monitor from DatabaseLocks,
 * so writers that use that monitor are serialised.
 */
package app.analytics.sync;

import app.analytics.callbacks.SyncCallback;
import app.analytics.database.DatabaseLocks;
import actionstore.AnalyticsSerialisedDatabase;

import java.util.List;

public class ListSyncCallback implements SyncCallback {

    public final DataUploader uploader;

    public final List items;

    public ListSyncCallback(DataUploader uploader, List items) {
        this.uploader = uploader;
        this.items = items;
    }

    @Override
    public void onSuccess() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.TOKENS) {
            new AnalyticsSerialisedDatabase(uploader.context).updateSentStatus(this.items, true);
        }
    }

    @Override
    public void onFailure() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.TOKENS) {
            new AnalyticsSerialisedDatabase(uploader.context).updateSentStatus(this.items, false);
        }
    }
}
