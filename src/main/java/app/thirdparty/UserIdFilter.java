/*
 * RxJava predicate that keeps only pairs whose first element equals the captured user ID; the
 * session ID plays no part.
 */
package app.thirdparty;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import engine.UserIdAndSessionId;

import io.reactivex.functions.Predicate;

public final class UserIdFilter implements Predicate {

    public final UserIdAndSessionId userIdAndSessionId;

    public UserIdFilter(final UserIdAndSessionId userIdAndSessionId) {
        this.userIdAndSessionId = userIdAndSessionId;
    }

    @Override
    public final boolean test(final Object obj) {
        UserIdAndSessionId userIdAndSessionId = this.userIdAndSessionId;
        Pair it = (Pair) obj;
        Intrinsics.checkNotNullParameter(userIdAndSessionId, "$userIdAndSessionId");
        Intrinsics.checkNotNullParameter(it, "it");
        // The equality check is null-safe, so a null first element matches only a null user ID.
        return Intrinsics.areEqual(it.getFirst(), userIdAndSessionId.getUserId());
    }
}
