package app.measurement;

import app.bridge.ServiceFlags;
import app.bridge.Flag;

/**
 * Shared singleton. Each get() reads the service flag value again, with no caching.
 */
public final class ServiceFlagSupplier implements Supplier {
    public static final ServiceFlagSupplier INSTANCE = new ServiceFlagSupplier();

    @Override
    public final Object get() {
        // Reading a flag makes sure FlagConstants is loaded first.
        Flag<Long> loadedFlag = FlagConstants.defaultLongFlag;
        return ServiceFlags.value();
    }
}
