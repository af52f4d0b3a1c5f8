package clustering;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

/**
 * The clustering parameters of one processing pass, read from the SDK's preferences.
 */
public class ClusterSettings {
    /**
     * Keeps the context and preference store for one pass. Nothing is read at construction.
     */
    public final Context context;
    public final PreferenceStore config;

    public ClusterSettings(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }
}
