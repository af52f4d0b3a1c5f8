/*
 * Marks the consumption batch sent with one upload as sent in the consumption store when the
 * request succeeds, and as not sent when it fails. Each update holds the CONSUMPTIONS monitor,
 * which is also the monitor DataUploader.uploadConsumption holds while it reads unsent rows, so
 * the two don't interleave.
 */
package app.analytics.sync;

import app.analytics.callbacks.SyncCallback;
import actionstore.ConsumptionStore;
import app.analytics.database.DatabaseLocks;

import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;

public class ConsumptionRollbackCallback implements SyncCallback {

    public final DataUploader uploader;

    public final RetrofitConsumption consumption;

    public ConsumptionRollbackCallback(DataUploader uploader, RetrofitConsumption consumption) {
        this.uploader = uploader;
        this.consumption = consumption;
    }

    @Override
    public void onSuccess() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.CONSUMPTIONS) {
            new ConsumptionStore(uploader.context).markSent(consumption, true);
        }
    }

    @Override
    public void onFailure() {
        String tag = DataUploader.TAG;
        synchronized (DatabaseLocks.CONSUMPTIONS) {
            new ConsumptionStore(uploader.context).markSent(consumption, false);
        }
    }
}
