package app.media;

import android.util.Log;

/**
 * Static log front end of the app: debug and error lines go to the platform log under one tag.
 */
public class Logger {

    public static final String TAG = "Listen";

    public static void d(String message) {
        // String.valueOf turns a null message into the text "null", so Log never receives null.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Alias of d; both log at debug level under TAG.
     */
    public static void debug(String message) {
        d(message);
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    public static void error(String message) {
        e(message);
    }
}
