package app.measurement;

import app.bridge.SdkFlags;
import app.bridge.Flag;

/**
 * Shared singleton. Each get() reads the SDK flag value again.
 */
public final class SdkFlagSupplier implements Supplier {
    public static final SdkFlagSupplier INSTANCE = new SdkFlagSupplier();

    @Override
    public final Object get() {
        // Reading a flag makes sure FlagConstants is loaded first.
        Flag<Long> loadedFlag = FlagConstants.defaultLongFlag;
        return SdkFlags.value();
    }
}
