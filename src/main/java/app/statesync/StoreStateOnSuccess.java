/*
 * A success callback that, once a string result arrives, persists two records: the (user id,
 * result) pair into the synchroniser's store b, then a PersistedState of user id, the response's
 * state offset and the query state into store a. All four captured values are null-checked before
 * either write happens.
 */
package app.statesync;

import com.welredor.android.state.PersistedState;
import com.welredor.android.state.StateSynchroniserImpl;
import com.welredor.android.state.api.model.StateResponse;

import java.util.Map;

import kotlin.Pair;

import io.reactivex.functions.Consumer;

public final class StoreStateOnSuccess implements Consumer {
    public final Map queryState;
    public final StateResponse response;
    public final StateSynchroniserImpl synchroniser;
    public final String userId;

    public StoreStateOnSuccess(StateSynchroniserImpl stateSynchroniserImpl, String userIdValue, StateResponse stateResponse, Map map) {
        this.synchroniser = stateSynchroniserImpl;
        this.userId = userIdValue;
        this.response = stateResponse;
        this.queryState = map;
    }

    @Override
    public final void accept(Object obj) {
        StateSynchroniserImpl stateSynchroniserImpl = this.synchroniser;
        String currentUserId = this.userId;
        StateResponse stateResponse = this.response;
        Map map = this.queryState;
        String result = (String) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stateSynchroniserImpl, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(currentUserId, "$userId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(stateResponse, "$response");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map, "$queryState");
        // Store b is written before store a, so if this write throws, store a keeps its earlier
        // contents.
        stateSynchroniserImpl.b.store(new Pair<>(currentUserId, result));
        // The offset comes from the server response, not from any earlier persisted state.
        stateSynchroniserImpl.a.store(new PersistedState(currentUserId, stateResponse.getStateOffset(), map));
    }
}
