/*
 * Builds upload requests from locally stored analytics rows and posts them to the service layer.
 * runSyncTasks adds five task objects, each built with this uploader, to a list, runs them on a
 * thread pool and waits at most 35 seconds. uploadProfiles and uploadConsumption read rows under
 * DatabaseLocks monitors, map them into request models and hand a RequestServiceLayer to
 * postRequest together with a SyncCallback that holds the sent rows. postRequest sends
 * asynchronously and reports the outcome to that callback; on error it also saves an APIError
 * entry in the preference store. The context, settings and frameworkData fields are read by the
 * tasks and callbacks through this instance.
 */
package app.analytics.sync;

import android.content.Context;

import app.analytics.callbacks.SyncCallback;
import app.analytics.consumption.ConsumptionCollector;
import actionstore.ActionDatabase;
import actionstore.ConsumptionStore;
import app.analytics.database.DatabaseLocks;
import app.analytics.database.DeviceEventStorage;
import actionstore.EventDatabase;
import actionstore.ProfileDatabase;
import common.StringUtils;
import app.analytics.network.ApiClient;
import app.analytics.storage.PreferenceStore;
import uploads.PrepareTask;
import uploads.FlushTask;
import uploads.SessionUploadTask;
import uploads.AnalyticsUploadTask;
import uploads.JourneyUploadTask;
import common.AppInfo;
import common.DebugFlags;
import common.TimeUtils;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.internal.consumption.model.ContainerConsumption;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.servicelayer.retrofit.request.RequestServiceLayer;
import com.norrilor.serendipity.internal.servicelayer.serialisable.analytics.APIError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumption;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionActivity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionBattery;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionConnectivity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.consumption.RetrofitConsumptionEntity;
import com.norrilor.serendipity.internal.servicelayer.serialisable.framework.FrameworkData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileActionsReceived;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileData;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileError;
import com.norrilor.serendipity.internal.servicelayer.serialisable.profiles.ProfileReceived;
import com.norrilor.serendipity.internal.storage.model.ActivityEvent;
import com.norrilor.serendipity.internal.storage.model.ConnectivityEvent;
import com.norrilor.serendipity.internal.storage.model.ContainerDeviceEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class upload the models to API using context and framework service.
 */

public class DataUploader {

    /**
     * Shared tag value that the callbacks in this package read.
     */
    public static final String TAG = "h";

    /**
     * Static monitor that SyncDispatcher.syncAll holds for its whole check-and-sync pass, so only
     * one pass runs at a time across all DataUploader instances.
     */
    public static final Object lock = new Object();

    /**
     * Handed to every database helper; the callbacks reach it through this field.
     */
    public final Context context;

    public final PreferenceStore settings;

    /**
     * Not final because syncAll replaces it after a fresh authentication; the copy read in the
     * constructor still holds the old token.
     */
    public FrameworkData frameworkData;

    /**
     * Constructor for objects of Type DataUploader
     *
     * @param context the application context
     */
    public DataUploader(Context context, PreferenceStore preferenceStore) {
        this.context = context;
        this.settings = preferenceStore;

        // Snapshot taken once; later changes in the preference store are seen only if this field
        // is reassigned.
        this.frameworkData = preferenceStore.getFrameworkData();
    }

    //<editor-fold desc="Sync task executors">

    /**
     * Runs the sync tasks in parallel and waits up to 35 seconds for them to finish.
     */
    public final void runSyncTasks() {
        ArrayList syncCoordinators = androidx.appcompat.widget.c_2.m();

        syncCoordinators.add(new PrepareTask(this));
        syncCoordinators.add(new FlushTask(this));
        syncCoordinators.add(new SessionUploadTask(this));
        syncCoordinators.add(new AnalyticsUploadTask(this));
        syncCoordinators.add(new JourneyUploadTask(this));

        int verbosity = DebugFlags.verboseLevel;
        final List outcomes = new ArrayList<>();
        // One thread per task in the list, so all tasks can run at the same time.
        ExecutorService executorService = Executors.newFixedThreadPool(syncCoordinators.size());

        try {
            // invokeAll blocks until every task finishes or 35 seconds pass; tasks still running
            // then are cancelled. Futures come back in the same order as the list.
            List<Future> futures = executorService.invokeAll(syncCoordinators, 35, TimeUnit.SECONDS);

            for (Future future : futures) {
                // get on a cancelled future throws CancellationException, which leaves the loop;
                // if the third task timed out, outcomes holds only the first two results.
                outcomes.add(future.get());
            }
        } catch (ExecutionException | CancellationException | InterruptedException e) {
            // Any of these exceptions ends result collection; outcomes already gathered are kept.
            int failureVerbosity = DebugFlags.verboseLevel;
        } finally {
            // Runs on every path so the pool's threads can exit once idle.
            executorService.shutdown();
        }

        int logLevel = DebugFlags.level;
        System.nanoTime();

        // The results are inspected only when at least one was collected; contains(false) looks
        // for a task whose result was false.
        if (StringUtils.isNotEmpty(outcomes)) {
            outcomes.size();
            outcomes.contains(false);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Upload profile models">

    /**
     * Uploads the unsent profiles, profile actions and action errors to the API service.
     */
    public boolean uploadProfiles() {
        List<ProfileReceived> profileReceivedList;
        // Each query holds its table's monitor only while it runs; profiles and actions are
        // guarded by different DatabaseLocks monitors.
        synchronized (DatabaseLocks.PROFILES) {
            profileReceivedList = new ProfileDatabase(context).dequeueProfiles();
        }
        StringUtils.isNotEmpty(profileReceivedList);

        profileReceivedList.size();

        // One ProfileData carries profiles, profile actions and action errors in a single request.
        ProfileData profileData = new ProfileData();
        profileData.setProfileReceivedList(profileReceivedList);

        Object actionsLock = DatabaseLocks.ACTIONS;
        List<ProfileActionsReceived> profileActionsReceivedList;
        // Both action queries use the ACTIONS monitor but release it between the two calls.
        synchronized (actionsLock) {
            profileActionsReceivedList = new ActionDatabase(context).getUnsentProfileActions();
        }

        profileActionsReceivedList.size();

        profileData.setProfileActionsList(profileActionsReceivedList);

        List<ContainerAction> actionerrorList;
        synchronized (actionsLock) {
            actionerrorList = new ActionDatabase(context).getErrorActionsToSend();
        }
        // Always set on the request; it stays empty when no action has an error.
        ArrayList<ProfileError> profileErrorList = new ArrayList<>();

        actionerrorList.size();

        if (StringUtils.isNotEmpty(actionerrorList)) {
            for (ContainerAction containerAction : actionerrorList) {
                // Each errored action becomes one ProfileError holding its id, its error text and
                // its formatted error time.
                ProfileError dispatchedProfileError = new ProfileError(
                        containerAction.getActionId(), containerAction.getActionError(),
                        TimeUtils.formatTimestamp(containerAction.getErrorTimestamp()));

                profileErrorList.add(dispatchedProfileError);
            }
        }

        profileData.setProfileErrorList(profileErrorList);

        // Header fields come from frameworkData and the stored config version and revision, so
        // frameworkData must already be loaded.
        RequestServiceLayer requestServiceLayer = new RequestServiceLayer(
                frameworkData.getClientId(), frameworkData.getFrameworkId(),
                AppInfo.getAppName(context), AppInfo.getAppVersion(context),
                settings.getConfigVersion(), settings.getConfigRevision());

        requestServiceLayer.setProfileData(profileData);

        // The send time, not the time of any row.
        requestServiceLayer.setTimestamp(TimeUtils.formatTimestamp(System.currentTimeMillis()));
        // Cloud messaging token stored under this key, with the given default when the key is
        // unset.
        String FIREBASE_TOKEN = settings.preferences.getString("CLOUD_MESSAGING_TOKEN", "");
        requestServiceLayer.setCloud_token(FIREBASE_TOKEN);
        requestServiceLayer.setCvcql_version("1.2.0");
        requestServiceLayer.setChannelType("GCM");

        // SyncTask keeps all three lists so the outcome can be applied to the rows that were sent;
        // the API name also labels APIError entries saved on failure.
        postRequest(requestServiceLayer, new SyncTask(this, profileReceivedList,
                profileActionsReceivedList, actionerrorList), "profile", "profile_data");

        // Returns true even when all three lists are empty, because a request is posted in every
        // case.
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Upload consumption collection">

    /**
     * Uploads the batch of unsent consumption data together with the activity, connectivity and
     * battery events recorded between its first and last entry.
     *
     * @return false when there is no consumption data to upload
     */
    public boolean uploadConsumption() {
        // Used here only for its context.
        ConsumptionCollector collector = new ConsumptionCollector(context, settings);
        RetrofitConsumption retrofitConsumption = new RetrofitConsumption();
        List<ContainerConsumption> consumptions;
        // Same monitor that ConsumptionRollbackCallback holds when it flags the batch.
        synchronized (DatabaseLocks.CONSUMPTIONS) {
            consumptions = new ConsumptionStore(collector.context).getUnsent();
        }
        // Null marks the nothing-to-send case and is checked before any request is built.
        if (!StringUtils.isNotEmpty(consumptions)) {
            retrofitConsumption = null;
        } else {
            consumptions.size();
            ArrayList<RetrofitConsumptionEntity> entities = new ArrayList<>(consumptions.size());
            // Turns each row's metadata text into a JsonObject; getAsJsonObject throws if the
            // parsed text is not a JSON object.
            JsonParser parser = new JsonParser();
            for (ContainerConsumption item : consumptions) {
                // PLAY maps to commenceMedia; every other action maps to ceaseMedia.
                String action = item.getAction().equals(Consumption.Action.PLAY) ? "commenceMedia" : "ceaseMedia";
                // The delivery enum name is lowercased, so a constant named ABC is sent as abc.
                RetrofitConsumptionEntity entity = new RetrofitConsumptionEntity(item.getDelivery().name()
                        .toLowerCase(), item.getMediaAssetId(), item.getPlayHeadPosition(), action,
                        item.getMediaAssetDuration(),
                        parser.parse(item.getMetaData().toString()).getAsJsonObject(),
                        TimeUtils.formatTimestamp(item.getTimestamp()), item.getConsumptionId());
                entity.setConsumptionId(item.getConsumptionId());
                entities.add(entity);
            }
            retrofitConsumption.setConsumptionEntities(entities);

            // Time range covered by the consumption batch
            long firstTimestamp = consumptions.get(0).getTimestamp();
            // The bounds come from the first and last rows as returned, so they span the batch
            // when getUnsent orders rows by time; with a single row both equal its timestamp.
            long lastTimestamp = consumptions.get(consumptions.size() - 1).getTimestamp();

            List<ActivityEvent> activityEvents;
            // Activity and connectivity events share the EVENTS monitor, while device events use
            // DEVICE_EVENTS; each monitor is held only for its query.
            synchronized (DatabaseLocks.EVENTS) {
                activityEvents = new EventDatabase(collector.context).getActivityEvents(firstTimestamp, lastTimestamp);
            }
            activityEvents.size();
            ArrayList<RetrofitConsumptionActivity> activities = new ArrayList<>(activityEvents.size());
            for (ActivityEvent event : activityEvents) {
                // The event time fills both time fields.
                activities.add(new RetrofitConsumptionActivity(TimeUtils.formatTimestamp(event.getTimestamp()),
                        TimeUtils.formatTimestamp(event.getTimestamp()), event.getSubtype()));
            }
            retrofitConsumption.setActivityList(activities);

            List<ConnectivityEvent> connectivityEvents;
            synchronized (DatabaseLocks.EVENTS) {
                connectivityEvents = new EventDatabase(collector.context)
                        .getConnectivityEvents(firstTimestamp, lastTimestamp);
            }
            connectivityEvents.size();
            ArrayList<RetrofitConsumptionConnectivity> connectivities = new ArrayList<>(connectivityEvents.size());
            for (ConnectivityEvent event : connectivityEvents) {
                connectivities.add(new RetrofitConsumptionConnectivity(TimeUtils.formatTimestamp(event.getTimestamp()),
                        TimeUtils.formatTimestamp(event.getTimestamp()), event.getSubtype()));
            }
            retrofitConsumption.setConnectivityList(connectivities);

            List<ContainerDeviceEvent> deviceEvents;
            synchronized (DatabaseLocks.DEVICE_EVENTS) {
                deviceEvents = new DeviceEventStorage(collector.context).getEvents(firstTimestamp, lastTimestamp);
            }
            deviceEvents.size();
            ArrayList<RetrofitConsumptionBattery> batteries = new ArrayList<>(deviceEvents.size());
            for (ContainerDeviceEvent event : deviceEvents) {
                // Battery status is converted with String.valueOf before sending.
                batteries.add(new RetrofitConsumptionBattery(TimeUtils.formatTimestamp(event.getTimestamp()),
                        event.getBatteryPercentage(), String.valueOf(event.getBatteryStatus())));
            }
            retrofitConsumption.setBatteryList(batteries);
        }

        // Null here only when no unsent rows were found; nothing is posted in that case.
        if (retrofitConsumption == null) {
            return false;
        }

        RequestServiceLayer requestServiceLayer = new RequestServiceLayer(
                frameworkData.getClientId(), frameworkData.getFrameworkId(),
                AppInfo.getAppName(context), AppInfo.getAppVersion(context),
                settings.getConfigVersion(), settings.getConfigRevision());

        requestServiceLayer.setData_consumptions(retrofitConsumption);

        // The callback holds the same object that is sent, so onSuccess or onFailure flags exactly
        // this batch.
        postRequest(requestServiceLayer, new ConsumptionRollbackCallback(this, retrofitConsumption),
                "core", "consumption_data");

        return true;
    }

    /**
     * Utility method to manage posting data to the service layer.
     *
     * @param requestServiceLayer service layer request container
     * @param callback the post synchronisation callback to be invoked on success or failure
     * @param endpoint the API endpoint stub
     * @param apiName the API name attached to the request and recorded with errors
     */
    public final void postRequest(RequestServiceLayer requestServiceLayer,
            final SyncCallback callback, final String endpoint, final String apiName) {
        // The auth token comes from frameworkData; endpoint and apiName pass straight to the
        // service interface.
        Call<Object> postRadiusCall = ApiClient.getInstance(settings).service.post2ServiceLayer(
                frameworkData.getAuthenticationToken(), requestServiceLayer, endpoint, apiName);

        // One Gson serves the request, the response body and the APIError record.
        Gson converter = new Gson();
        String url = postRadiusCall.request().url().toString();

        converter.toJson(requestServiceLayer);

        // enqueue returns at once and the callback runs later on Retrofit's callback thread, so
        // postRequest and the upload methods return before the outcome is known.
        postRadiusCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // isSuccessful covers 2xx codes; any other code, such as 401 or 500, takes the
                // error branch.
                if (response.isSuccessful()) {
                    String tag = TAG;
                    response.code();
                    converter.toJson(response.body());
                    callback.onSuccess();

                } else {
                    String tag = TAG;
                    response.code();
                    response.toString();
                    StringUtils.readErrorBody(response);
                    // A non-2xx reply sets the lockdown expiry in settings; SyncDispatcher checks
                    // isLockedDown before a later pass.
                    settings.setLockDownExpiry(21600);

                    // The rows are flagged through the callback, then an APIError with apiName and
                    // the HTTP code is saved under a key built from the current time.
                    callback.onFailure();
                    settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                            converter.toJson(
                                    new APIError(apiName, response.code(),
                                            TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                                    APIError.class));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                String tag = TAG;
                t.getMessage();

                // A transport failure has no HTTP status, so the fixed code 499 is recorded; the
                // lockdown expiry is not set on this path.
                callback.onFailure();

                settings.saveEntry(context, TimeUtils.formatKey(System.currentTimeMillis()),
                        converter.toJson(new APIError(apiName, 499,
                                        TimeUtils.formatTimestamp(System.currentTimeMillis()), 1),
                                APIError.class));
            }
        });
    }
    //</editor-fold>
}
