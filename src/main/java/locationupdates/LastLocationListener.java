package locationupdates;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Collections;

import app.analytics.storage.PreferenceStore;
import locations.LocationProcessor;

/**
 * Stores the last known location, when there is one, as the first fix of a tracking start.
 */
public class LastLocationListener implements OnSuccessListener<Location> {
    public final LocationCallbackHolder holder;
    public final Context context;
    public final PreferenceStore config;

    public LastLocationListener(LocationCallbackHolder holder, Context context, PreferenceStore config) {
        this.holder = holder;
        this.context = context;
        this.config = config;
    }

    @Override
    public void onSuccess(Location location) {
        // The last known location can be null; then nothing is stored.
        if (location != null) {
            // Goes through LocationProcessor, so the consent check and job queueing apply to this
            // location as well.
            new LocationProcessor().process(context, config, Collections.singletonList(location));
        }
    }
}
