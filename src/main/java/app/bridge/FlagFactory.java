package app.bridge;

import android.net.Uri;

/** Makes the flags of one content address. */
public final class FlagFactory {
    public final Uri uri;

    public FlagFactory(Uri uri) {
        this.uri = uri;
    }

    public Flag<Boolean> createBoolean(String name, boolean defaultValue) {
        // Makes a new flag on each call; two calls with one name give two separate flags.
        return new Flag<>(name, defaultValue);
    }

    public Flag<Long> createLong(String name, long defaultValue) {
        return new Flag<>(name, defaultValue);
    }
}
