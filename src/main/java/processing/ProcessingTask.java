package processing;

import android.content.Context;

import java.util.concurrent.Callable;

import app.analytics.storage.PreferenceStore;
import location.tracking.LocationProcessor;

/**
 * The lifecycle's processing step: processes the fixes that are still unseen (visits, journeys).
 */
public class ProcessingTask implements Callable<Boolean> {
    public final Context context;
    public final PreferenceStore data;
    public final long now;

    public ProcessingTask(Context context, PreferenceStore data, long now) {
        this.context = context;
        this.data = data;
        this.now = now;
    }

    /**
     * Always true when it returns; processing failures leave call as exceptions. A new
     * LocationProcessor is made on each call.
     */
    @Override
    public Boolean call() {
        new LocationProcessor(context, data).processLocations();
        return true;
    }
}
