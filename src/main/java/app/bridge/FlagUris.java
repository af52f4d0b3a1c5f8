package app.bridge;

import android.net.Uri;

/** The content address under which a package's flags are kept. */
public final class FlagUris {
    private FlagUris() {}

    public static Uri forPackage(String packageName) {
        // Uri.encode keeps letters, digits and dots, so a package name such as the measurement one
        // appears unchanged.
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
