/*
 * Applies one upload's outcome to two tables: sessions in the first list and states in the second
 * are marked sent on success and not sent on failure. Each update takes its own DatabaseLocks
 * monitor, SESSIONS and then VISITS, and releases the first before taking the second, so the pair
 * of updates is not atomic as a whole.
 */
package app.analytics.sync;

import app.analytics.callbacks.SyncCallback;
import app.analytics.database.DatabaseLocks;
import actionstore.SessionDatabase;
import actionstore.StateDatabase;

import java.util.List;

public class DualListSyncCallback implements SyncCallback {

    public final DataUploader uploader;

    public final List firstItems;

    public final List secondItems;

    public DualListSyncCallback(DataUploader uploader, List firstItems, List secondItems) {
        this.uploader = uploader;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
    }

    @Override
    public void onSuccess() {
        String tag = DataUploader.TAG;

        synchronized (DatabaseLocks.SESSIONS) {
            new SessionDatabase(this.uploader.context).setSessionsSent(this.firstItems, true);
        }
        synchronized (DatabaseLocks.VISITS) {
            new StateDatabase(this.uploader.context).markStatesSent(this.secondItems, true);
        }
    }

    @Override
    public void onFailure() {
        String tag = DataUploader.TAG;

        synchronized (DatabaseLocks.SESSIONS) {
            new SessionDatabase(this.uploader.context).setSessionsSent(this.firstItems, false);
        }
        synchronized (DatabaseLocks.VISITS) {
            new StateDatabase(this.uploader.context).markStatesSent(this.secondItems, false);
        }
    }
}
