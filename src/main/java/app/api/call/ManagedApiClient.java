package app.api.call;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/** The managed client: the scopes its connection was granted. */
public final class ManagedApiClient {
    /**
     * An immutable empty set until a granted set is assigned.
     */
    public Set<Scope> scopes = Collections.emptySet();
}
