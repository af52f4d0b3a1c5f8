package app.measurement;

import android.os.Bundle;

/** Told of each event that measurement logs. */
public interface EventListener {
    /**
     * Called after logging, whereas EventInterceptor sees events first.
     */
    void onEvent(String origin, String name, Bundle params, long timestamp);
}
