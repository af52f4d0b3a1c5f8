/*
 * Evaluates a batch of container profiles to a three-valued result and saves each one, then works
 * out which POI tiles still need downloading. The batch is first reordered so that a profile named
 * as a dependency by another profile in the batch is evaluated and saved first, because dependency
 * results are read back from ProfileDatabase by name. A profile becomes INDETERMINATE when a
 * dependency is INDETERMINATE or a POI tile has no data; otherwise its query's nine condition
 * groups decide. After the loop, all cached profiles feed the AD_METADATA preference map and the
 * tile requests given to PoiSyncManager.
 */
package app.profiles;

import android.content.Context;
import android.util.Pair;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCondition;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlMetadata;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlQuery;
import com.norrilor.serendipity.internal.cvcql.parser.ProfileAnnotations;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import common.Settings2;

import containers.ContainerLoader;

import actionstore.CacheSync;
import actionstore.PoiCacheDatabase;
import actionstore.ProfileDatabase;

import evaluation.ConditionEvaluator;
import evaluation.EvaluationContext;

import com.google.gson.Gson;

import app.poi2.PoiSyncManager;

import storage.AdMetadataMapType;
import app.analytics.storage.PreferenceStore;

import app.analytics.sync.SyncDispatcher;

import common.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ProfileEvaluator {
    /**
     * ProfileSync reads both fields to make its own calls.
     */
    public final Context context;
    public final PreferenceStore config;

    public ProfileEvaluator(Context context, PreferenceStore config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Returns false without touching the database when StringUtils.isNotEmpty rejects the list,
     * and true otherwise, whatever results the profiles get. The caller's list is reordered in
     * place.
     */
    public boolean evaluateProfiles(List<ContainerProfile> containerProfiles) {
        if (!StringUtils.isNotEmpty(containerProfiles)) {
            return false;
        }

        // Sort containerProfiles so that profiles with fewer dependencies come first
        Collections.sort(containerProfiles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                ContainerProfile p1 = (ContainerProfile) o1;
                ContainerProfile p2 = (ContainerProfile) o2;
                // Collections.sort is stable, so profiles with equal dependency counts keep their
                // incoming order.
                return Integer.compare(p1.getProfileDependencies().size(), p2.getProfileDependencies().size());
            }
        });
        // Then move every profile after the profiles of this batch that it depends on
        orderDependenciesFirst(containerProfiles);

        // evaluating profiles
        EvaluationContext evalContext = new EvaluationContext(context, config);
        // One timestamp for the whole batch; ProfileSync adds updateEvery to it to decide when a
        // profile is due again.
        final long now = System.currentTimeMillis();

        for (ContainerProfile containerProfile : containerProfiles) {
            containerProfile.setTimestamp(now);
            CvcqlProfile cvcqlProfile = containerProfile.getCvcqlProfile();

            ProfileAnnotations annotations = cvcqlProfile.getMetadata().getAnnotations();
            List<String> profileDeps = annotations.getProfileDependencies();
            List<String> profilePoiDeps = annotations.getProfilePoiDependencies();
            // Stays null when there are no profile dependencies, so the INDETERMINATE checks below
            // fall through.
            ProfileTrilean trilean = null;

            if (StringUtils.isNotEmpty(profileDeps)) {
                for (String dep : profileDeps) {
                    // Because of the ordering, a dependency from this batch was already saved
                    // earlier in this loop. Only an INDETERMINATE result stops the scan; TRUE or
                    // FALSE dependencies let evaluation go on.
                    synchronized (CacheSync.PROFILE_LOCK) {
                        trilean = new ProfileDatabase(evalContext.context).getProfileTrileanByName(dep);
                    }
                    if (trilean.equals(ProfileTrilean.INDETERMINATE)) {
                        break;
                    }
                }
            }
            // An undecided dependency makes this profile undecided too, so it is saved as
            // INDETERMINATE and its own conditions are skipped.
            if (ProfileTrilean.INDETERMINATE.equals(trilean)) {
                containerProfile.setBelongs(trilean);
                synchronized (CacheSync.PROFILE_LOCK) {
                    new ProfileDatabase(context).saveProfile(containerProfile);
                }
                continue;
            } else if (StringUtils.isNotEmpty(profilePoiDeps)) {
                // One tile without data is enough: with tiles [a, b] where b has none, the profile
                // is saved INDETERMINATE.
                for (String poiTileId : profilePoiDeps) {
                    if (!evalContext.config.isDataPresent(evalContext.context, poiTileId)) {
                        trilean = ProfileTrilean.INDETERMINATE;
                        break;
                    }
                }
                if (ProfileTrilean.INDETERMINATE.equals(trilean)) {
                    containerProfile.setBelongs(trilean);
                    synchronized (CacheSync.PROFILE_LOCK) {
                        new ProfileDatabase(context).saveProfile(containerProfile);
                    }
                    continue;
                }
            }

            // Each of the nine condition groups is evaluated separately, and the results are
            // collected for the combination step below.
            ConditionEvaluator conditionEvaluator = new ConditionEvaluator(evalContext.context, evalContext.config);
            List<ProfileTrilean> evaluatedConditions = new ArrayList<>();

            final CvcqlMetadata metadata = cvcqlProfile.getMetadata();

            final CvcqlQuery cvcqlQuery = cvcqlProfile.getQuery();
            ProfileTrilean profileTrilean;
            List<CvcqlCondition> andList = cvcqlQuery.getCvcqlAndList();
            profileTrilean = conditionEvaluator.evaluateAnd(andList);
            evaluatedConditions.add(profileTrilean);

            List<CvcqlCondition> orList = cvcqlQuery.getCvcqlOrList();

            profileTrilean = conditionEvaluator.evaluateOr(orList);
            evaluatedConditions.add(profileTrilean);

            profileTrilean = conditionEvaluator.evaluateNot(cvcqlQuery.getCvcqlNot());
            evaluatedConditions.add(profileTrilean);

            profileTrilean = conditionEvaluator.evaluateCondition(cvcqlQuery.getBelongsTo());
            evaluatedConditions.add(profileTrilean);
            profileTrilean = conditionEvaluator.evaluateCondition(cvcqlQuery.getHasVisited());
            evaluatedConditions.add(profileTrilean);
            profileTrilean = conditionEvaluator.evaluateCondition(
                cvcqlQuery.getAcornCode());
            evaluatedConditions.add(profileTrilean);
            profileTrilean = conditionEvaluator.evaluateCondition(
                cvcqlQuery.getLivesIn());
            evaluatedConditions.add(profileTrilean);
            profileTrilean = conditionEvaluator.evaluateCondition(
                cvcqlQuery.getConsumption());
            evaluatedConditions.add(profileTrilean);
            profileTrilean = conditionEvaluator.evaluateCondition(
                cvcqlQuery.getSubscription());
            evaluatedConditions.add(profileTrilean);

            ProfileTrilean pt;
            // INDETERMINATE outranks FALSE, and anything else counts as TRUE. For example, [TRUE,
            // FALSE, INDETERMINATE, ...] gives INDETERMINATE, while [TRUE, FALSE, TRUE, ...] gives
            // FALSE.
            if (evaluatedConditions.contains(ProfileTrilean.INDETERMINATE)) {
                pt = ProfileTrilean.INDETERMINATE;
            } else if (evaluatedConditions.contains(ProfileTrilean.FALSE)) {
                pt = ProfileTrilean.FALSE;
            } else {
                pt = ProfileTrilean.TRUE;
            }

            containerProfile.setBelongs(pt);

            // Saved before the next profile is evaluated, so later profiles that depend on this
            // one read its new result.
            synchronized (CacheSync.PROFILE_LOCK) {
                new ProfileDatabase(context).saveProfile(containerProfile);
            }
        }

        List<ContainerProfile> cachedProfiles;
        synchronized (CacheSync.PROFILE_LOCK) {
            // Reads every cached profile, not just this batch, so the map and the tile requests
            // cover all stored profiles.
            cachedProfiles = new ProfileDatabase(context).getAllProfiles();
        }
        List tiles = new ContainerLoader(context, config).load(null);
        // Maps a profile name to the string "true". It is written to AD_METADATA on every run, so
        // an empty map replaces the previous value.
        HashMap<String, String> externalProfiles = new HashMap<>();
        List<Pair<String, List<String>>> poiIds = new ArrayList<>();
        List<String> visitedPoiList = new ArrayList<>();
        // Version -1 profiles only enter the map, when TRUE, under getProfileName, and add no
        // tiles. Other profiles enter the map under their metadata name when TRUE and annotated
        // external, and always add their POI dependencies.
        for (ContainerProfile container : cachedProfiles) {
            if (container.getProfileVersion() == -1 && ProfileTrilean.TRUE.equals(container.isBelongs())) {
                externalProfiles.put(container.getProfileName(), String.valueOf(true));
            } else {
                if (ProfileTrilean.TRUE.equals(container.isBelongs()) && container.getCvcqlProfile().getMetadata().getAnnotations().isExternal()) {
                    externalProfiles.put(container.getCvcqlProfile().getMetadata().getName(), String.valueOf(true));
                }
                List<String> polygons = container.getPoiDependencies();
                for (String polygon : polygons) {
                    // Each polygon is requested only once, even when several profiles share it.
                    if (!visitedPoiList.contains(polygon)) {
                        visitedPoiList.add(polygon);
                        // A polygon without data asks for the full tile list. One with data asks
                        // only for the tiles returned by removeTilesInSet, and for nothing when
                        // that result is empty.
                        if (!config.isDataPresent(context, polygon)) {
                                poiIds.add(new Pair<>(polygon, tiles));
                        } else {
                            // A fresh copy for each polygon, so whatever removeTilesInSet does
                            // with its argument cannot reach the shared tiles list.
                            List tiles_phase1 = new ArrayList<>(tiles);
                            List remaining;
                            synchronized (CacheSync.POI_LOCK) {
                                remaining = new PoiCacheDatabase(context).removeTilesInSet(polygon, tiles_phase1);
                            }
                            if (StringUtils.isNotEmpty(remaining)){
                                poiIds.add(new Pair<>(polygon, remaining));
                            }
                        }
                    }
                }
            }
        }

        //write externalProfiles to sharedPrefs
        config.preferences.new Editor().putString("AD_METADATA",
            new Gson().toJson(externalProfiles, new AdMetadataMapType(config).getType())).apply();

        if (StringUtils.isNotEmpty(poiIds)) {
            //fetch tiles from the network
            PoiSyncManager
                poiSyncManager = new PoiSyncManager();
            // Pending requests are dropped for this run unless Settings2 allows syncing, the store
            // is not locked down, and the token is valid or SyncDispatcher allows a sync.
            if (Settings2.shouldSync(context) && !config.isLockedDown() && (config
                .isTokenValid() || SyncDispatcher.shouldSync(context, config))) {
                poiSyncManager.fetchClusters(context, config, poiIds);
            }
        }

        return true;
    }

    /**
     * Places each profile after every other pending profile whose name is in its
     * getProfileDependencies; names outside the list, and its own name, are ignored. Each pass
     * takes the ready profiles in list order. For example, [A needs B, B, C needs A] takes B in
     * pass one, then A and C in pass two, giving [B, A, C].
     */
    private static void orderDependenciesFirst(List<ContainerProfile> profiles) {
        List<ContainerProfile> ordered = new ArrayList<>();
        List<ContainerProfile> pending = new ArrayList<>(profiles);
        while (!pending.isEmpty()) {
            boolean progressed = false;
            for (Iterator<ContainerProfile> it = pending.iterator(); it.hasNext(); ) {
                ContainerProfile candidate = it.next();
                boolean waiting = false;
                for (ContainerProfile other : pending) {
                    if (other != candidate && candidate.getProfileDependencies().contains(other.getProfileName())) {
                        waiting = true;
                        break;
                    }
                }
                if (!waiting) {
                    ordered.add(candidate);
                    // Removing through the iterator lets later candidates in the same pass see
                    // this profile as already placed.
                    it.remove();
                    progressed = true;
                }
            }
            // A pass that places nothing means every remaining profile waits on another pending
            // one, so further passes would never end.
            if (!progressed) {
                // Cyclic dependencies keep their current order
                ordered.addAll(pending);
                break;
            }
        }
        for (int i = 0; i < ordered.size(); i++) {
            profiles.set(i, ordered.get(i));
        }
    }
}
