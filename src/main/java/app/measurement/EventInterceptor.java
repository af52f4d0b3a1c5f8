package app.measurement;

import android.os.Bundle;

/** Sees each event before measurement logs it. */
public interface EventInterceptor {
    /**
     * Each event reaches this before it is logged.
     */
    void interceptEvent(String origin, String name, Bundle params, long timestamp);
}
