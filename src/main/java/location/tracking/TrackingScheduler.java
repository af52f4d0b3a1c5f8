package location.tracking;

import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.service.NorrilorJobIntentService;
import com.norrilor.serendipity.internal.service.LifeCycleJobIntentService;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.LocationRequest;

import activityupdates.ActivityCallbackHolder;
import activityupdates.ActivityTransitionFailureListener;
import activityupdates.ActivityTransitionSuccessListener;

import app.analytics.storage.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lifecycle.LifeCycleState;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import locationupdates.LastLocationListener;
import locationupdates.LocationCallbackHolder;
import locationupdates.LocationUpdateFailureListener;
import locationupdates.LocationUpdateSuccessListener;

import com.google.android.gms.common.GoogleApiAvailability;

import common.AvailabilityChecker;
import common.DebugFlags;

/**
 * Starts and reschedules location and activity-transition tracking, and hands stored fixes to
 * LocationProcessor. The pause flags are static and volatile, so one setting is seen by every
 * instance and thread.
 */
public class TrackingScheduler {
  public static volatile boolean locationPaused;
  public static volatile boolean activityPaused;
  private static final ExecutorService locationUpdateExecutor = Executors.newFixedThreadPool(2);

  /**
   * Only read by startLocationAndActivityUpdates; a change takes effect on its next call and does
   * not cancel updates already requested.
   */
  public static void setActivityPaused(boolean state) {
    activityPaused = state;
  }

  public static void setLocationPaused(boolean state) {
    locationPaused = state;
  }

  /**
   * Runs synchronously on the calling thread, so callers should not invoke it on the main thread.
   */
  public void startProcessing(
      Context context,
      PreferenceStore config
  ) {
    new LocationProcessor(context, config).processLocations();
  }

  public void startLifecycleService(
      Context context,
      long timestamp
  ) {
    // Set before enqueueing so processLocations sees a job as running and does not start a second
    // one. It is set even when the enqueue below is refused.
    LifeCycleState.flag.set(true);
    Intent intent = new Intent().putExtra("lifecycle_manager_timestamp", timestamp);
    String tag = LifeCycleJobIntentService.TAG;
    // Work is only enqueued when canEnqueueWork allows job id 7673; otherwise the call does
    // nothing apart from setting the flag.
    if (NorrilorJobIntentService.canEnqueueWork(context, 7673)) {
      NorrilorJobIntentService.enqueueWork(
          context,
          LifeCycleJobIntentService.class,
          7673,
          intent.putExtra("debug_timestamp", System.nanoTime())
      );
    }
  }

  /**
   * Exits silently without consent, without framework registration, or when Play Services reports
   * a non-zero status. Location and activity updates are then each gated by their own pause flag
   * and availability check.
   */
  public void startLocationAndActivityUpdates(
      Context context,
      PreferenceStore config
  ) {
    // Check that user consent has been granted, if not return.
    if (!config.isUserConsentGranted()) {
      return;
    }

    // Do not track locations if the framework is not registered.
    if (!config.isFrameworkRegistered()) {
      return;
    }

    // Check if Google Play Services are available (status 0), if not return.
    GoogleApiAvailability googlePlayServicesChecker =
        GoogleApiAvailability.getInstance();
    int googlePlayServicesStatus = googlePlayServicesChecker.isGooglePlayServicesAvailable(context);
    int logLevel = DebugFlags.logLevel;
    // Zero is the only status that counts as available here; any other status skips both location
    // and activity tracking.
    if (googlePlayServicesStatus != 0) {
      return;
    }

    if (!locationPaused) {
      AvailabilityChecker availabilityChecker = new AvailabilityChecker();
      // Either provider is enough to request updates; high-accuracy requests may still fall back
      // to whichever provider is present.
      if (availabilityChecker.isGpsAvailable(context) ||
          availabilityChecker.isNetworkAvailable(context)) {
        LocationCallbackHolder locationCallbackHolder = new LocationCallbackHolder();
        FusedLocationProviderClient locationClient =
            LocationServices.getFusedLocationProviderClient(context);

        // Get initial location if possible.
        locationClient.getLastLocation()
            .addOnSuccessListener(
                Executors.newSingleThreadExecutor(),
                new LastLocationListener(locationCallbackHolder, context, config)
            );

        // The request list is built once and cached statically, so later calls reuse the same two
        // requests and their intervals.
        List<LocationRequest> locationRequestList = LocationCallbackHolder.requests;
        if (locationRequestList == null) {
          locationRequestList = new ArrayList<>(2);
          // Periodic request: every 5 minutes (300000 ms), at most every 2.5 minutes, batched for
          // up to 10 minutes.
          locationRequestList.add(
              LocationRequest.create()
                  .setInterval(300000L)
                  .setFastestInterval(150000L)
                  .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                  .setMaxWaitTime(600000L)
          );
          // Movement request: no more often than every 60 s, and only after moving at least 150 m.
          locationRequestList.add(
              LocationRequest.create()
                  .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                  .setFastestInterval(60000L)
                  .setSmallestDisplacement(150.0f)
          );
          LocationCallbackHolder.requests = locationRequestList;
        }

        // Request location updates.
        for (LocationRequest locationRequest : locationRequestList) {
          // Both requests deliver to the same PendingIntent, so fixes from either land in one
          // handler.
          locationClient
              .requestLocationUpdates(
                  locationRequest,
                  locationCallbackHolder.getPendingIntent(context)
              )
              .addOnSuccessListener(
                  locationUpdateExecutor,
                  new LocationUpdateSuccessListener(locationCallbackHolder)
              )
              .addOnFailureListener(
                  locationUpdateExecutor,
                  new LocationUpdateFailureListener(locationCallbackHolder)
              );
        }
      }
    }

    // Activity tracking is independent of location tracking; it still runs when location is paused
    // or unavailable.
    if (!activityPaused) {
      AvailabilityChecker availabilityChecker = new AvailabilityChecker();
      if (availabilityChecker.isActivityRecognitionAvailable(context)) {
        ActivityCallbackHolder activityCallbackHolder = new ActivityCallbackHolder();

        // Setup Activity Recognition, first get the activity transition client.
        ActivityRecognitionClient activityRecognitionClient =
            ActivityRecognition.getClient(context);

        // Build a default ActivityTransitionRequest list of enter transitions by activity type.
        List<ActivityTransition> activityTransitions = ActivityCallbackHolder.transitions;
        // As with location requests, the transition list is built once and cached statically for
        // later calls.
        if (activityTransitions == null) {
          activityTransitions = new ArrayList<>();
          // Only ENTER transitions are registered, so exits from an activity are never reported.
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(0)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(7)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(2)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(1)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(8)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          activityTransitions.add(
              new ActivityTransition.Builder().setActivityType(3)
                  .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER).build()
          );
          ActivityCallbackHolder.transitions = activityTransitions;
        }

        // Request activity transitions.
        activityRecognitionClient.requestActivityTransitionUpdates(
            new ActivityTransitionRequest(activityTransitions),
            activityCallbackHolder.getPendingIntent(context)
        )
            .addOnSuccessListener(Executors.newSingleThreadExecutor(),
                new ActivityTransitionSuccessListener(activityCallbackHolder))
            .addOnFailureListener(Executors.newSingleThreadExecutor(),
                new ActivityTransitionFailureListener(activityCallbackHolder));
      }
    }
  }
}
