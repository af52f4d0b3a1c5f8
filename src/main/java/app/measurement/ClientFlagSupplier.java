package app.measurement;

import app.bridge.ClientFlags;
import app.bridge.Flag;

/**
 * Shared singleton. Each get() reads the client flag value again.
 */
public final class ClientFlagSupplier implements Supplier {
    public static final ClientFlagSupplier INSTANCE = new ClientFlagSupplier();

    @Override
    public final Object get() {
        // Reading a flag makes sure FlagConstants is loaded first.
        Flag<Long> loadedFlag = FlagConstants.defaultLongFlag;
        return ClientFlags.value();
    }
}
