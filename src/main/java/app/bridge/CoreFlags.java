package app.bridge;

/** The measurement core flags, primary and secondary, read through their suppliers. */
public final class CoreFlags {
    /**
     * Both flags share the measurement package's address and default to true.
     */
    public static final Flag<Boolean> PRIMARY = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createBoolean("measurement.core.primary", true);
    public static final Flag<Boolean> SECONDARY = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createBoolean("measurement.core.secondary", true);

    private CoreFlags() {}

    public static Boolean primaryValue() {
        return PRIMARY.get();
    }

    public static Boolean secondaryValue() {
        return SECONDARY.get();
    }
}
