/*
 * When run, rewrites the synchroniser's store a with a PersistedState that keeps lastSentState's
 * user id and offset but replaces its query state with the given map.
 */
package app.statesync;

import com.welredor.android.state.PersistedState;
import com.welredor.android.state.StateSynchroniserImpl;

import java.util.Map;

import io.reactivex.functions.Action;

public final class StoreStateTask implements Action {
    public final PersistedState lastSentState;
    public final Map queryState;
    public final StateSynchroniserImpl synchroniser;

    public StoreStateTask(StateSynchroniserImpl synchroniserImpl, PersistedState persistedState, Map map) {
        this.synchroniser = synchroniserImpl;
        this.lastSentState = persistedState;
        this.queryState = map;
    }

    @Override
    public final void run() {
        StateSynchroniserImpl stateSynchroniserImpl = this.synchroniser;
        PersistedState persistedState = this.lastSentState;
        Map map = this.queryState;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stateSynchroniserImpl, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(persistedState, "$lastSentState");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$queryState");
        // Only the query map changes: a last state at offset 5 is stored again at offset 5, with
        // the new map in place of the old one.
        stateSynchroniserImpl.a.store(new PersistedState(persistedState.getUserId(), persistedState.getOffset(), map));
    }
}
