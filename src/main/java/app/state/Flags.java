package app.state;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide switches of the SDK: while suppressed, a consumption starts normal processing
 * instead of the lifecycle service.
 */
public final class Flags {
    /**
     * Atomic so any thread can flip it. It starts false, so the lifecycle service runs by default.
     */
    public static final AtomicBoolean suppressed = new AtomicBoolean(false);

    private Flags() {
    }
}
