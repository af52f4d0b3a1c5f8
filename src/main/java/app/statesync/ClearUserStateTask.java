/*
 * An Action that clears state.a's stored pair only when the pair's first element equals userId,
 * checking and clearing under a lock on that store.
 */
package app.statesync;

import kotlin.Pair;

import io.reactivex.functions.Action;

/* Clears the stored entry when it still belongs to the given user. */
public final class ClearUserStateTask implements Action {
    public final com.welredor.android.state.a_2 state;
    public final String userId;

    public ClearUserStateTask(com.welredor.android.state.a_2 state, String userId) {
        this.state = state;
        this.userId = userId;
    }

    @Override
    public final void run() {
        com.welredor.android.state.a_2 currentState = this.state;
        String expectedUserId = this.userId;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentState, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(expectedUserId, "$userId");
        // Holding one lock across the read and the store(null) stops other code that synchronizes
        // on the same store from changing the pair between the check and the clear.
        synchronized (currentState.a) {
            Pair pair = currentState.a.get();
            // An empty store yields null, which never equals the non-null userId, so nothing is
            // cleared.
            if (kotlin.jvm.internal.Intrinsics.areEqual(pair == null ? null : (String) pair.getFirst(), expectedUserId)) {
                currentState.a.store(null);
            }
        }
    }
}
