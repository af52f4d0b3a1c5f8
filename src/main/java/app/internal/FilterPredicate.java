/*
 * Rx filter predicates chosen by kind: kind 0 passes a Boolean straight through as the result, and
 * every other kind treats the element as a connectivity status. The two static instances cover
 * both branches, so callers can share them instead of building new ones.
 */
package app.internal;

import com.welredor.android.network.NetworkConnectivityProvider;
import com.welredor.android.network.NetworkErrorHandlerImpl;

import io.reactivex.functions.Predicate;

public final class FilterPredicate implements q_2 {
    public static final FilterPredicate CONNECTED = new FilterPredicate(1);
    public static final FilterPredicate ENGAGEMENT_ENABLED = new FilterPredicate(0);
    public final int kind;

    public FilterPredicate(int i) {
        this.kind = i;
    }

    @Override // io.reactivex.functions.Predicate
    public final boolean test(Object obj) {
        // Any kind other than 0 falls to the default branch, so a new kind number would be tested
        // as a connectivity status.
        switch (this.kind) {
            case 0:
                Boolean engagementEnabled = (Boolean) obj;
                pm.h_2.checkNotNullParameter(engagementEnabled, "engagementEnabled");
                return engagementEnabled.booleanValue();
            default:
                NetworkConnectivityProvider.Status status = (NetworkConnectivityProvider.Status) obj;
                NetworkErrorHandlerImpl.a_2 companion = NetworkErrorHandlerImpl.Companion;
                pm.h_2.checkNotNullParameter(status, "it");
                // Every status except NOT_CONNECTED passes the filter.
                return status != NetworkConnectivityProvider.Status.NOT_CONNECTED;
        }
    }
}
