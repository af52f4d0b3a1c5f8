package app.api.call;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/** The calls of a client: those waiting for the connection, and those running on it. */
public final class ClientCallRecord {
    /**
     * Kept in the order the calls arrived.
     */
    public final Queue<com.google.android.gms.common.api.internal.a_2<?, ?>> pendingCalls = new LinkedList<>();
    /**
     * An immutable empty set until a new set is assigned.
     */
    public Set<com.google.android.gms.common.api.internal.a_2<?, ?>> activeCalls = Collections.emptySet();
}
