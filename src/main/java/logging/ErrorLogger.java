package logging;

import android.util.Log;

/**
 * Logs a caught exception under a caller-built message prefix.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    /**
     * Appends to the caller's builder, which is changed. A null exception message appends "null".
     */
    public static void log(Throwable e, StringBuilder message) {
        Log.e(TAG, message.append(e.getMessage()).toString(), e);
    }

    /**
     * The same text, logged without the stack trace.
     */
    public static void logErrorMessage(Throwable e, StringBuilder message) {
        Log.e(TAG, message.append(e.getMessage()).toString());
    }
}
