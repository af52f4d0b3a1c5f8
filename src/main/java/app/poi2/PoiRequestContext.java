/*
 * Holds an Android context and a preference store in final public fields, so both travel together
 * as one argument.
 */
package app.poi2;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

public class PoiRequestContext {

    public final Context context;
    public final PreferenceStore store;

    public PoiRequestContext(Context context, PreferenceStore store) {
        this.context = context;
        this.store = store;
    }
}
