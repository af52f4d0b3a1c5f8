package app.defaults;

import android.content.Context;

/**
 * Settles the quick settings of a registered install at start-up: the install is no longer new.
 */
public class Defaults {
    public final Context context;

    public Defaults(Context context) {
        this.context = context;
        // Mode 0 is MODE_PRIVATE; apply writes in the background, but reads right after see the
        // new value.
        context.getSharedPreferences("norrilor_quick_shared_preferences", 0).edit()
                .putBoolean("IS_NEW_INSTALLATION", false).apply();
    }
}
