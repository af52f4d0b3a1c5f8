package app.bridge;

/** The measurement sdk flag, read through its supplier. */
public final class SdkFlags {
    public static final Flag<Boolean> FLAG = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createBoolean("measurement.sdk.enabled", true);

    private SdkFlags() {}

    public static Boolean value() {
        // Asks the flag on every call; nothing is cached here.
        return FLAG.get();
    }
}
