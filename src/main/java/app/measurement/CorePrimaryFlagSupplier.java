package app.measurement;

import app.bridge.CoreFlags;
import app.bridge.Flag;

/**
 * Shared singleton. Each get() reads the core primary value again, with no caching.
 */
public final class CorePrimaryFlagSupplier implements Supplier {
    public static final CorePrimaryFlagSupplier INSTANCE = new CorePrimaryFlagSupplier();

    @Override
    public final Object get() {
        // Reading a flag makes sure FlagConstants is loaded first.
        Flag<Long> loadedFlag = FlagConstants.defaultLongFlag;
        return CoreFlags.primaryValue();
    }
}
