package evaluation;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

/**
 * What a profile evaluation runs against: the context whose stores are read and the SDK's
 * preferences.
 */
public class EvaluationContext {
    public final Context context;
    public final PreferenceStore config;

    /**
     * Both references are kept as given, without null checks.
     */
    public EvaluationContext(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }
}
