package app.measurement;

import app.bridge.CoreFlags;
import app.bridge.Flag;

/**
 * Shared singleton. Each get() reads the core secondary value again, with no caching.
 */
public final class CoreSecondaryFlagSupplier implements Supplier {
    public static final CoreSecondaryFlagSupplier INSTANCE = new CoreSecondaryFlagSupplier();

    @Override
    public final Object get() {
        // Reading a flag makes sure FlagConstants is loaded first.
        Flag<Long> loadedFlag = FlagConstants.defaultLongFlag;
        return CoreFlags.secondaryValue();
    }
}
