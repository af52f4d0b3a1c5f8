package evaluation;

import android.content.Context;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAcornCode;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlBelongsTo;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlConsumption;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlHasVisited;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLivesIn;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlLocation;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlSubscription;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.storage.model.ContainerClassification;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import actionstore.CacheSync;
import actionstore.ClassificationDatabase;
import actionstore.ConsumptionStore;
import actionstore.ProfileDatabase;
import actionstore.VisitedClusterDatabase;
import app.analytics.storage.PreferenceStore;

/**
 * Evaluates the conditions of a cvcql query to TRUE, FALSE or INDETERMINATE (the data that the
 * condition needs is not there yet). An absent condition is TRUE, so it does not change the
 * combined result; "and" needs every part TRUE, "or" one part TRUE, "not" inverts.
 */
public class ConditionEvaluator {
    public final Context context;
    public final PreferenceStore config;

    public ConditionEvaluator(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }

    /**
     * A null or empty list is TRUE. The first FALSE returns at once, so later conditions are not
     * evaluated. INDETERMINATE results only when none is FALSE and at least one was INDETERMINATE.
     */
    public ProfileTrilean evaluateAnd(List<CvcqlCondition> conditions) {
        boolean indeterminate = false;
        if (conditions != null) {
            for (CvcqlCondition condition : conditions) {
                ProfileTrilean result = evaluateCondition(condition);
                if (result == ProfileTrilean.FALSE) {
                    return ProfileTrilean.FALSE;
                }
                indeterminate |= result == ProfileTrilean.INDETERMINATE;
            }
        }
        return indeterminate ? ProfileTrilean.INDETERMINATE : ProfileTrilean.TRUE;
    }

    public ProfileTrilean evaluateOr(List<CvcqlCondition> conditions) {
        // An empty "or" is TRUE, not FALSE, so an absent list never fails the enclosing condition.
        if (conditions == null || conditions.isEmpty()) {
            return ProfileTrilean.TRUE;
        }
        boolean indeterminate = false;
        for (CvcqlCondition condition : conditions) {
            ProfileTrilean result = evaluateCondition(condition);
            // Any TRUE wins at once. Otherwise INDETERMINATE beats FALSE, so FALSE needs every
            // part FALSE.
            if (result == ProfileTrilean.TRUE) {
                return ProfileTrilean.TRUE;
            }
            indeterminate |= result == ProfileTrilean.INDETERMINATE;
        }
        return indeterminate ? ProfileTrilean.INDETERMINATE : ProfileTrilean.FALSE;
    }

    /** Evaluates one condition: every part that it holds must be TRUE. */
    public ProfileTrilean evaluateCondition(CvcqlCondition condition) {
        if (condition == null) {
            return ProfileTrilean.TRUE;
        }
        // Every part is evaluated before any is combined, so each store is read even when an
        // earlier part is already FALSE. Absent parts yield TRUE.
        ProfileTrilean[] parts = {
                evaluateCondition(condition.getBelongsTo()),
                evaluateCondition(condition.getHasVisited()),
                evaluateCondition(condition.getAcornCode()),
                evaluateCondition(condition.getLivesIn()),
                evaluateCondition(condition.getConsumption()),
                evaluateCondition(condition.getSubscription()),
                evaluateAnd(condition.getCvcqlAndList()),
                evaluateOr(condition.getCvcqlOrList()),
                evaluateNot(condition.getCvcqlNot())
        };
        boolean indeterminate = false;
        for (ProfileTrilean part : parts) {
            if (part == ProfileTrilean.FALSE) {
                return ProfileTrilean.FALSE;
            }
            indeterminate |= part == ProfileTrilean.INDETERMINATE;
        }
        return indeterminate ? ProfileTrilean.INDETERMINATE : ProfileTrilean.TRUE;
    }

    /** The query's "not" part: TRUE when absent, else the inverse of the condition. */
    public ProfileTrilean evaluateNot(CvcqlCondition condition) {
        return condition == null ? ProfileTrilean.TRUE : not(evaluateCondition(condition));
    }

    /**
     * INDETERMINATE stays INDETERMINATE under "not"; only TRUE and FALSE swap.
     */
    private static ProfileTrilean not(ProfileTrilean value) {
        if (value == ProfileTrilean.TRUE) {
            return ProfileTrilean.FALSE;
        }
        return value == ProfileTrilean.FALSE ? ProfileTrilean.TRUE : ProfileTrilean.INDETERMINATE;
    }

    /** TRUE when the named profile was evaluated as belonging, INDETERMINATE when not evaluated. */
    public ProfileTrilean evaluateCondition(CvcqlBelongsTo belongsTo) {
        if (belongsTo == null) {
            return ProfileTrilean.TRUE;
        }
        synchronized (CacheSync.profileLock) {
            return new ProfileDatabase(context).getProfileTrileanByName(belongsTo.getProfileName());
        }
    }

    /** TRUE when a visited place carries one of the POI tags or cluster types named. */
    public ProfileTrilean evaluateCondition(CvcqlHasVisited hasVisited) {
        // A condition without locations does not restrict.
        if (hasVisited == null || hasVisited.getLocations() == null) {
            return ProfileTrilean.TRUE;
        }
        CvcqlLocation wanted = hasVisited.getLocations();
        List<VisitedCluster> visited;
        // The list is read under the lock and walked after releasing it.
        synchronized (CacheSync.VISITED_LOCK) {
            visited = new VisitedClusterDatabase(context).getVisitedClusters();
        }
        for (VisitedCluster cluster : visited) {
            // Only VISITED clusters count; other cluster types never match.
            if (cluster.getVisitedClusterType() != VisitedCluster.VisitedClusterType.VISITED) {
                continue;
            }
            if (wanted.getPois() != null && cluster.getClusterTags() != null) {
                for (String poi : wanted.getPois()) {
                    // POI tags must match exactly, while cluster types below are compared ignoring
                    // case.
                    if (cluster.getClusterTags().contains(poi)) {
                        return ProfileTrilean.TRUE;
                    }
                }
            }
            if (wanted.getClusterTypes() != null && cluster.getClusterLabel() != null) {
                for (String type : wanted.getClusterTypes()) {
                    if (type.equalsIgnoreCase(cluster.getClusterLabel())) {
                        return ProfileTrilean.TRUE;
                    }
                }
            }
        }
        // FALSE, never INDETERMINATE, even when no visits are stored yet.
        return ProfileTrilean.FALSE;
    }

    private ContainerClassification classification() {
        return new ClassificationDatabase(context).findClassification("%", "%");
    }

    /** TRUE when the user's area has one of the acorn codes; INDETERMINATE before any area is known. */
    public ProfileTrilean evaluateCondition(CvcqlAcornCode acornCode) {
        if (acornCode == null || acornCode.getCodes() == null) {
            return ProfileTrilean.TRUE;
        }
        ContainerClassification area = classification();
        if (area == null) {
            return ProfileTrilean.INDETERMINATE;
        }
        // The area's code is compared in its string form, e.g. code 12 matches "12" in the list.
        return ProfileTrilean.getProfileTrilean(acornCode.getCodes().contains(String.valueOf(area.getAcornCode())));
    }

    /** TRUE when one of the user's area names (postcode, NUTS or LAU) is the one named. */
    public ProfileTrilean evaluateCondition(CvcqlLivesIn livesIn) {
        if (livesIn == null || livesIn.getName() == null) {
            return ProfileTrilean.TRUE;
        }
        ContainerClassification area = classification();
        if (area == null) {
            return ProfileTrilean.INDETERMINATE;
        }
        String name = livesIn.getName();
        // A null area field does not match, because equalsIgnoreCase(null) is false.
        return ProfileTrilean.getProfileTrilean(name.equalsIgnoreCase(area.getPostcode())
                || name.equalsIgnoreCase(area.getNuts1()) || name.equalsIgnoreCase(area.getNuts2())
                || name.equalsIgnoreCase(area.getNuts3()) || name.equalsIgnoreCase(area.getLau1())
                || name.equalsIgnoreCase(area.getLau2()));
    }

    /**
     * TRUE when the seconds of playback over the last {@code period} days (from each PLAY to the
     * next consumption) lie in [gte, lt); an lt of 0 sets no upper bound.
     */
    public ProfileTrilean evaluateCondition(CvcqlConsumption consumption) {
        if (consumption == null) {
            return ProfileTrilean.TRUE;
        }
        // Period is in days, e.g. 7 puts since 604,800,000 ms before now.
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(consumption.getPeriod());
        List<ContainerConsumption> items;
        synchronized (CacheSync.lock) {
            items = new ConsumptionStore(context).getAll();
        }
        long playedMillis = 0;
        ContainerConsumption playing = null;
        // Each PLAY is paired with the item right after it in the order getAll returns. A PLAY
        // with no later item adds nothing. Example: PLAY at t, next item at t+90,000 ms adds
        // 90,000 ms.
        for (ContainerConsumption item : items) {
            if (playing != null) {
                // Math.max(0, ...) keeps an item timed before its PLAY from subtracting.
                playedMillis += Math.max(0, item.getTimestamp() - Math.max(playing.getTimestamp(), since));
                playing = null;
            }
            if (item.getAction() == Consumption.Action.PLAY && item.getTimestamp() >= since) {
                playing = item;
            }
        }
        // Truncates, e.g. 90,999 ms counts as 90 s.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(playedMillis);
        boolean inRange = seconds >= consumption.getGreaterThan()
                && (consumption.getLessThan() <= 0 || seconds < consumption.getLessThan());
        return ProfileTrilean.getProfileTrilean(inRange);
    }

    /** TRUE when the "subscription" of the app's user metadata is the level named. */
    public ProfileTrilean evaluateCondition(CvcqlSubscription subscription) {
        if (subscription == null || subscription.getLevel() == null) {
            return ProfileTrilean.TRUE;
        }
        // No metadata yet means not known, rather than FALSE.
        String metadata = config.prefs.getString("USER_METADATA", null);
        if (metadata == null) {
            return ProfileTrilean.INDETERMINATE;
        }
        try {
            return ProfileTrilean.getProfileTrilean(
                    subscription.getLevel().equalsIgnoreCase(new JSONObject(metadata).optString("subscription")));
        } catch (Exception e) {
            return ProfileTrilean.INDETERMINATE;
        }
    }
}
