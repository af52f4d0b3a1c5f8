/*
 * RxJava action that deletes one captured data usage record through the publisher's DAO when run;
 * the constructor only stores both references.
 */
package app.thirdparty;

import com.welredor.android.thirdparty.db.model.ThirdPartyDataUsageEntity;

import io.reactivex.functions.Action;

import kotlin.jvm.internal.Intrinsics;

public final class DeleteUsageTask implements Action {

    public final ThirdPartyDataUsagePublisher owner;
    public final ThirdPartyDataUsageEntity usage;

    public DeleteUsageTask(final ThirdPartyDataUsagePublisher owner, final ThirdPartyDataUsageEntity usage) {
        this.owner = owner;
        this.usage = usage;
    }

    @Override
    public final void run() {
        ThirdPartyDataUsagePublisher owner = this.owner;
        ThirdPartyDataUsageEntity usage = this.usage;

        // Either check throws before the DAO call if its captured value is null.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(usage, "$usage");
        owner.dao.deleteUsage(usage);
    }
}
