package app.analytics.consumption;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

/**
 * What a consumption upload collects from: the context whose stores it reads and the SDK's
 * preferences.
 */
public class ConsumptionCollector {
    public final Context context;
    public final PreferenceStore settings;
    /** The same preferences, under the name that the consumption task uses. */
    public final PreferenceStore store;

    public ConsumptionCollector(Context context, PreferenceStore settings) {
        this.context = context;
        this.settings = settings;
        // Both fields are the same object, so a write through one is seen through the other.
        this.store = settings;
    }
}
