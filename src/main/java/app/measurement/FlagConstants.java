package app.measurement;

import app.bridge.Flag;
import app.bridge.FlagFactory;
import app.bridge.FlagUris;

/** The measurement flags that the flag suppliers load before they read their own. */
public final class FlagConstants {
    /**
     * createLong is given 0L as the value used when the flag is not set.
     */
    public static final Flag<Long> defaultLongFlag = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement"))
            .createLong("measurement.id.default", 0L);

    private FlagConstants() {}
}
