package debug;

import android.util.Log;

/**
 * The log level of the action notifications' diagnostics (android.util.Log levels).
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    /**
     * Warnings and errors only by default; set Log.DEBUG or lower to see more.
     */
    public static int level = Log.WARN;
}
