package common;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** The scopes of one optional api. */
public final class ApiScopeSettings {
    public final Set<Scope> scopes;

    public ApiScopeSettings(Set<Scope> scopes) {
        // The set is kept as passed, not copied, so later changes by the caller show here.
        this.scopes = scopes;
    }
}
