package wearable.impl;

import android.content.IntentFilter;

/** Intent filters of the wearable events. */
public final class IntentFilters {
    private IntentFilters() {
    }

    /**
     * Matches only this action; no data or category is added.
     */
    public static IntentFilter forAction(String action) {
        return new IntentFilter(action);
    }
}
