package app.bridge;

import android.os.Bundle;

/** Base of the binder-side event callbacks: each forwards an event to the object it wraps. */
public abstract class EventStubBase {
    /** Identifies the wrapped object, so that one registered twice is found again. */
    public abstract int getIdentityHash();

    public abstract void forwardEvent(String name, String origin, Bundle params, long timestamp);
}
