package com.welredor.android.thirdparty.db;

import com.welredor.android.thirdparty.db.model.ThirdPartyDataUsageEntity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Storage of the third-party data usages (Room's DAO; ThirdPartyDataRoomDao implements the
 * queries). A usage is stored only when its segments differ from the user's latest one, and at
 * most a given number are kept; publishing takes them all out.
 */
public abstract class ThirdPartyDataDao {

    public abstract int count();

    public abstract long insert(ThirdPartyDataUsageEntity model);

    public abstract List<ThirdPartyDataUsageEntity> getLatestUsage(String userId);

    public abstract void deleteAllUsages();

    public abstract int deleteUsage(ThirdPartyDataUsageEntity model);

    public abstract Flowable<List<ThirdPartyDataUsageEntity>> getUsages();

    /**
     * Inserts the usage unless the user's latest usage has the same segments; while more than
     * {@code usageLimit} usages are stored the oldest are deleted. Returns the ids inserted.
     */
    public List<Long> insertUsageIfChanged(int usageLimit, ThirdPartyDataUsageEntity model) {
        List<Long> inserted = new ArrayList<>();
        List<ThirdPartyDataUsageEntity> latest = getLatestUsage(model.getUserId());
        // Only the latest usage is compared, and only when its segments are non-null; equal
        // segments insert nothing and return an empty list.
        if (!latest.isEmpty() && latest.get(0).getTpdSegments() != null
                && latest.get(0).getTpdSegments().equals(model.getTpdSegments())) {
            return inserted;
        }
        inserted.add(insert(model));
        // Pruning runs after the insert, so the new usage counts: a limit of 10 with 12 stored
        // deletes the first 2 that getUsages lists.
        int excess = count() - usageLimit;
        if (excess > 0) {
            List<ThirdPartyDataUsageEntity> all = getUsages().blockingFirst();
            for (int i = 0; i < excess && i < all.size(); i++) {
                deleteUsage(all.get(i));
            }
        }
        return inserted;
    }

    /** All stored usages, oldest first; the store is emptied. */
    public Single<List<ThirdPartyDataUsageEntity>> retrieveAndClearThirdPartyDataUsage() {
        return Single.fromCallable(() -> {
            // Read before the delete; blockingFirst waits for the first emission on the calling
            // thread.
            List<ThirdPartyDataUsageEntity> usages = getUsages().blockingFirst();
            deleteAllUsages();
            return usages;
        });
    }
}
