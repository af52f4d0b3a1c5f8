package app.bridge;

/** The measurement client flag, read through its supplier. */
public final class ClientFlags {
    /**
     * Enabled by default, and stays true until set.
     */
    public static final Flag<Boolean> FLAG = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createBoolean("measurement.client.enabled", true);

    private ClientFlags() {}

    public static Boolean value() {
        return FLAG.get();
    }
}
