package common;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** The scopes a client connection asks for: required ones, and those of each optional api. */
public final class ConnectionSettings {
    private final Set<Scope> requiredScopes;
    private final Map<Api<?>, ApiScopeSettings> optionalApiSettings;

    public ConnectionSettings(Set<Scope> requiredScopes, Map<Api<?>, ApiScopeSettings> optionalApiSettings) {
        // Null inputs become empty, so the getters never return null; non-null collections are
        // kept as passed, not copied.
        this.requiredScopes = requiredScopes == null ? Collections.emptySet() : requiredScopes;
        this.optionalApiSettings = optionalApiSettings == null ? Collections.emptyMap() : optionalApiSettings;
    }

    public Set<Scope> getRequiredScopes() {
        return requiredScopes;
    }

    public Map<Api<?>, ApiScopeSettings> getOptionalApiSettings() {
        return optionalApiSettings;
    }
}
