/*
 * Downloads the profile set from the API, merges it with the cached profiles, and hands the ones
 * that need a new result to ProfileEvaluator. refreshProfiles decides for each profile whether its
 * cached result is kept or re-evaluated, rewrites the cache, and returns the evaluator's result.
 * resolveBelongs reads one stored result by name.
 */
package app.profiles;

import android.content.Context;
import android.util.Pair;

import app.analytics.network.ApiClient;

import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAssignment;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileParent;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.servicelayer.retrofit.response.ResponseProfiles;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;

import common.TimeUtils;

import actionstore.CacheSync;
import actionstore.ProfileDatabase;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

import app.analytics.storage.PreferenceStore;

import app.analytics.sync.SyncDispatcher;

import common.StringUtils;

public class ProfileSync {
    public final ProfileEvaluator evaluator;

    public ProfileSync(Context context, PreferenceStore config) {
        evaluator = new ProfileEvaluator(context, config);
    }

    /**
     * Runs synchronously and returns false when syncing is not allowed, the request fails, or the
     * body is null or has no profiles; otherwise it returns what evaluateProfiles gives for the
     * profiles needing evaluation.
     */
    public boolean refreshProfiles() {
        Context context = evaluator.context;
        PreferenceStore config = evaluator.config;

        if (!SyncDispatcher.shouldSync(context, config)) return false;

        // Counted per day before the request is made, so failed attempts are counted too.
        config.incrementCount(context, TimeUtils.dayOf(System.currentTimeMillis()), "count_profiles");

        FrameworkData frameworkData = config.getFrameworkData();
        Call<ResponseProfiles> call = ApiClient.create(config).api.getProfiles(
            frameworkData.getAuthenticationToken(), frameworkData.getClientId(),
            frameworkData.getFrameworkId(), "1.2.0");
        Pair<Boolean, ResponseProfiles> result = null;
        Response<ResponseProfiles> response;
        try {
            // Retrofit's execute blocks this thread until the response arrives, so this must not
            // run on Android's main thread.
            response = call.execute();
        } catch (IOException ex) {
            // A transport failure has no HTTP status, so it is recorded under 499 and the cache is
            // left unchanged.
            String err = new Gson().toJson(new APIError("profile", 499,
                TimeUtils.timestampOf(System.currentTimeMillis()), 1), APIError.class);
            config.saveApiError(context, TimeUtils.dayOf(System.currentTimeMillis()), err);
            return false;
        }

        if (response.isSuccessful()) {
            ResponseProfiles responseProfiles = response.body();
            new Gson().toJson(responseProfiles);
            result = new Pair<>(true, responseProfiles);
        } else {
            StringUtils.logResponse(response);
            // An HTTP error sets the lock-down expiry and records its status code; result stays
            // null, so the cache is untouched and false is returned.
            config.setLockDownExpiry(21600L);
            String err = new Gson().toJson(new APIError("profile", response.code(),
                TimeUtils.timestampOf(System.currentTimeMillis()), 1), APIError.class);
            config.saveApiError(context, TimeUtils.dayOf(System.currentTimeMillis()), err);
        }

        if (result != null && result.first) {
            ResponseProfiles responseProfiles = result.second;
            if (responseProfiles != null) {
                List<CvcqlAssignment> cvcqlAssignmentList = responseProfiles.getCvcqlAssignmentsList();
                List<CvcqlProfileParent> profileParents = responseProfiles.getCvcqlProfileParentList();

                if (StringUtils.isNotEmpty(profileParents) || StringUtils.isNotEmpty(cvcqlAssignmentList)) {
                    // Profile parents start INDETERMINATE. Assignments carry their result as text,
                    // uppercased with Locale.US so that, for example, "true" becomes TRUE under
                    // any device locale.
                    List<ContainerProfile> profiles = new ArrayList<>(profileParents.size());

                    for (CvcqlProfileParent parent : profileParents) {
                        profiles.add(new ContainerProfile(parent.getCvcqlProfile(), ProfileTrilean.INDETERMINATE));
                    }
                    for (CvcqlAssignment assignment : cvcqlAssignmentList) {
                        profiles.add(new ContainerProfile(
                            assignment,
                            ProfileTrilean.valueOf(assignment.getBelongsTo().toUpperCase(Locale.US)
                            )));
                    }

                    // Compare the cached profiles with the fetched ones
                    long now = System.currentTimeMillis();
                    // The old cache is read and then cleared. Only matched old entries and fetched
                    // profiles are written back, so profiles missing from the response are
                    // dropped.
                    List<ContainerProfile> oldProfiles;
                    synchronized (CacheSync.PROFILE_LOCK) {
                        oldProfiles = new ProfileDatabase(context).getAllProfiles();
                    }
                    synchronized (CacheSync.PROFILE_LOCK) {
                        new ProfileDatabase(context).deleteAll();
                    }

                    List<ContainerProfile> fancyNewProfiles = new ArrayList<>();
                    List<ContainerProfile> inToDateProfiles = new ArrayList<>();

                    // Handles unexpired old profiles that equal a fetched one. Version -1 entries
                    // are always kept as they are; others are re-evaluated when INDETERMINATE or
                    // due. For example, timestamp 1000 plus updateEvery 500 gives 1500, which is
                    // before now = 1600, so the profile is due.
                    for (ContainerProfile oldProfile: oldProfiles) {
                        if (oldProfile.getExpiry() < now ) {
                            continue;
                        }
                        if (profiles.contains(
                            oldProfile)) { //check if profile was in last request
                            if(oldProfile.getProfileVersion() != -1) {
                                if (ProfileTrilean.INDETERMINATE.equals(oldProfile.isBelongs())) {
                                    fancyNewProfiles.add(oldProfile);
                                } else if ((oldProfile.getTimestamp() + oldProfile.getUpdateEvery()) < now) {
                                    fancyNewProfiles.add(oldProfile);
                                } else {
                                    inToDateProfiles.add(oldProfile);
                                }
                            }else{
                                inToDateProfiles.add(oldProfile);
                            }
                        }
                    }

                    // A fetched profile replaces its matching old one but takes over its result
                    // and timestamp; a higher version sends a kept profile to re-evaluation.
                    // Unmatched version -1 profiles are stored with the result they arrived with,
                    // and other unmatched ones are evaluated.
                    for (ContainerProfile newProfile : profiles) {
                        if (newProfile.getExpiry() < now ) {
                            continue;
                        }

                        int fIndex = inToDateProfiles.indexOf(newProfile);
                        int nIndex = fancyNewProfiles.indexOf(newProfile);
                        if (fIndex > -1) {
                            ContainerProfile containerProfile = inToDateProfiles.get(fIndex);
                            //copy all the imp values from older obj
                            newProfile.setBelongs(containerProfile.isBelongs());
                            newProfile.setTimestamp(containerProfile.getTimestamp());
                            inToDateProfiles.remove(fIndex);
                            if(newProfile.getProfileVersion() > containerProfile.getProfileVersion()){
                                fancyNewProfiles.add(newProfile);
                            }else{
                                inToDateProfiles.add(newProfile);
                            }

                        } else if(nIndex > -1) {
                            ContainerProfile containerProfile = fancyNewProfiles.get(nIndex);
                            //copy all the imp values from older obj
                            newProfile.setBelongs(containerProfile.isBelongs());
                            newProfile.setTimestamp(containerProfile.getTimestamp());
                            fancyNewProfiles.remove(nIndex);
                            fancyNewProfiles.add(newProfile);

                        } else if (newProfile.getProfileVersion() == -1) {
                            inToDateProfiles.add(newProfile);
                        } else {
                            fancyNewProfiles.add(newProfile);
                        }
                    }

                    // Kept profiles are written here; evaluateProfiles saves the re-evaluated ones
                    // itself.
                    if(StringUtils.isNotEmpty(inToDateProfiles)){
                        synchronized (CacheSync.PROFILE_LOCK) {
                            new ProfileDatabase(context).insertProfiles(inToDateProfiles);
                        }
                    }

                    return evaluator.evaluateProfiles(fancyNewProfiles);
                } else {
                    // A response with neither parents nor assignments clears the whole cache and
                    // returns false.
                    synchronized (CacheSync.PROFILE_LOCK) {
                        new ProfileDatabase(context).deleteAll();
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null or empty name means there is no dependency and counts as TRUE; otherwise the stored
     * result for that name is returned as the database gives it.
     */
    public ProfileTrilean resolveBelongs(String profileName) {
        ProfileTrilean result;
        if (!StringUtils.isNotEmpty(profileName)) { // Profile has no dependency
            result = ProfileTrilean.TRUE;
        } else {
            synchronized (CacheSync.PROFILE_LOCK) {
                result = new ProfileDatabase(evaluator.context).getProfileTrileanByName(profileName);
            }
        }
        return result;
    }
}
