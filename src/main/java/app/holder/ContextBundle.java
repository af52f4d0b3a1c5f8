/*
 * Pairs an Android context with a preference store so both can be passed around as one value with
 * final fields.
 */
package app.holder;

import android.content.Context;

import app.analytics.storage.PreferenceStore;

public class ContextBundle
{

    public final Context context;
    public final PreferenceStore store;

    public ContextBundle(Context context, PreferenceStore store)
    {
        this.context = context;
        this.store = store;
    }
}
