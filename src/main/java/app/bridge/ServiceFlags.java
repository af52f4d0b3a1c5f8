package app.bridge;

/** The measurement service flag, read through its supplier. */
public final class ServiceFlags {
    public static final Flag<Boolean> FLAG = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createBoolean("measurement.service.enabled", true);

    private ServiceFlags() {}

    public static Boolean value() {
        // Asks the flag on every call; nothing is cached here.
        return FLAG.get();
    }
}
