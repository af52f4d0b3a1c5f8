package app.support;

import android.util.Log;

/**
 * Stand-in for a logging helper of an outside library that no registry serves under this name:
 * the warning call that the project's code makes.
 */
public final class ExpandableOwner {

    private ExpandableOwner() {
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
