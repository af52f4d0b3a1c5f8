package app.util;

import app.media.Logger;

/** Debug lines built from three parts, as IndexedHelpers.logDebugConcat writes them. */
public final class LogHelper {

    private LogHelper() {
    }

    /**
     * The three parts are joined with no separator. A null part prints as "null".
     */
    public static void logConcat(String a, String b, String c) {
        Logger.d(a + b + c);
    }
}
