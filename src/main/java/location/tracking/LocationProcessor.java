package location.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Pair;

import com.google.common.collect.Lists;

import app.analytics.storage.PreferenceStore;

import app.analytics.sync.SyncDispatcher;

import com.norrilor.serendipity.internal.application.model.ContainerState;
import com.norrilor.serendipity.internal.dbscan.apache.Cluster;
import com.norrilor.serendipity.internal.dbscan.apache.Point;
import com.norrilor.serendipity.internal.journey.Journey;
import com.norrilor.serendipity.internal.lifecycle.cluster.VisitedCluster;
import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;
import com.norrilor.serendipity.internal.modules.location.model.LatLng;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;

import actionstore.CacheSync;
import actionstore.JourneyEventDatabase;
import actionstore.LocationStore;
import actionstore.VisitedClusterDatabase;

import app.geo.GeoConstants;

import app.geo2.DistanceCalculator;

import clustering.ClusterSettings;

import common.StringUtils;

import journey.JourneyBuilder;

import journeyquery.JourneyQueryResult;

import lifecycle.LifeCycleState;

import common.NetworkUtils;

import common.DebugFlags;
import common.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

/**
 * Turns unseen stored location fixes into visited or transited clusters and journeys, and may
 * start the lifecycle job. It is not synchronized itself and relies on the CacheSync locks around
 * shared stores.
 */
public class LocationProcessor {

  public final Context context;

  public final PreferenceStore config;
  public final DistanceCalculator buffer;

  public long lastProcessNanos;
  public boolean databaseFailed = false;
  public int visitMinDuration = 0;
  public int journeyGapSeconds = 0;
  public int clusterMinPoints = 0;
  public int clusterRadius = 0;
  public double maxSpeed = 0.0;
  public double minAccuracy = 0.0;

  /**
   * Returns at most 100 events with timestamp <= currentTimestamp, oldest first. A query failure
   * yields an empty or partial list rather than an exception.
   */
  public JourneyQueryResult queryJourneyEvents(
      JourneyEventDatabase database,
      long currentTimestamp,
      long currentOffset
  ) {
    System.nanoTime();

    TimeUtils.logWindow(currentTimestamp, currentOffset);
    int logLevel = DebugFlags.logLevel;

    int geospatialPublicEventCount = 0;
    List<JourneyEvent> journeyEvents = Lists.newArrayList();
    try {
      if (database.database.isOpen()) {
        Cursor cursor = database.database.query(
            "journey_event_table", JourneyEventDatabase.eventColumns,
            "timestamp <= ?", new String[]{ Long.toString(currentTimestamp) },
            null, null, "timestamp ASC", "100"
        );
        // The cursor is only closed on the normal path; an exception while reading leaves it open.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
          JourneyEvent journeyEvent = new JourneyEvent(
              cursor.getString(2), cursor.getString(3), cursor.getString(6),
              cursor.getString(5), cursor.getString(7), cursor.getLong(4),
              cursor.getLong(8)
          );
          journeyEvents.add(journeyEvent);
        }
        cursor.close();
      }
    } catch (Exception e) {
      logLevel = DebugFlags.logLevel;
    }
    logLevel = DebugFlags.logLevel;

    for (JourneyEvent journeyEvent : journeyEvents) {
      journeyEvent.toString();
      // Counts events whose subtype matches "public" and type matches "geospatial"; matches()
      // needs the whole string to match.
      if (journeyEvent.getSubtype().matches("public") &&
          journeyEvent.getType().matches("geospatial")) {
        geospatialPublicEventCount++;
      }
    }
    int performanceLevel = DebugFlags.level;
    System.nanoTime();

    return new JourneyQueryResult(journeyEvents, true, 0L, 0, geospatialPublicEventCount, 0L, 0);
  }

  /**
   * Attaches journey events to clusters, builds journeys, persists clusters, then saves and syncs
   * journeys.
   */
  public final void processVisitedClusters(List<VisitedCluster> baseVisitedClusters) {
    List<VisitedCluster> visitedClusters;
    synchronized (CacheSync.CLUSTER_LOCK) {
      visitedClusters = buildVisitedClusters(baseVisitedClusters);
    }

    // When closing the journey event database hit a NullPointerException on Android 12 or later,
    // every listed database and both preference files are deleted and the process exits. Nothing
    // after this point runs in that case.
    if (databaseFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      context.deleteDatabase("poi_history.db");
      context.deleteDatabase("device_event.db");
      context.deleteDatabase("pois.db");
      context.deleteDatabase("location_debug.db");
      context.deleteDatabase("analytics_serialised.db");
      context.deleteDatabase("analytics_counts.db");
      context.deleteDatabase("consumption_cvc.db");
      context.deleteDatabase("api_error.db");
      context.deleteDatabase("event_generic.db");
      context.deleteDatabase("geofence_history.db");
      context.deleteDatabase("geofence_temp.db");
      context.deleteDatabase("journey_cvc.db");
      context.deleteDatabase("journey_event.db");
      context.deleteDatabase("journey_input.db");
      context.deleteDatabase("location_cvc.db");
      context.deleteDatabase("norrilor_action.db");
      context.deleteDatabase("norrilor_profile.db");
      context.deleteDatabase("cluster_cvc.db");
      context.deleteDatabase("cv_classification.db");
      context.deleteDatabase("client_pois.db");
      context.deleteDatabase("haunt_cvc.db");
      context.deleteDatabase("visited_cluster_cvc.db");
      context.deleteDatabase("norrilor_session.db");
      context.deleteDatabase("norrilor_state.db");

      context.deleteSharedPreferences("norrilor_shared_preferences");
      context.deleteSharedPreferences("norrilor_quick_shared_preferences");
      System.exit(0);
    }

    if (StringUtils.isNotEmpty(visitedClusters)) {
      visitedClusters.size();

      // Build Journeys from VisitedCluster list.
      final JourneyBuilder journeyBuilder = new JourneyBuilder(context, config);
      final List<Journey> journeys;
      // Lock order is JOURNEY then PROCESS; other code taking both must use the same order to
      // avoid deadlock.
      synchronized (CacheSync.JOURNEY_LOCK) {
        synchronized (CacheSync.PROCESS_LOCK) {
          journeys = journeyBuilder.build(visitedClusters);
        }
      }
      journeys.size();

      Objects.requireNonNull(config);
      // Persist the visited clusters and their journey events.
      final VisitedClusterDatabase visitedClusterDatabase;
      synchronized (CacheSync.VISITED_LOCK) {
        visitedClusterDatabase = new VisitedClusterDatabase(context);
        visitedClusterDatabase.insertClusters(visitedClusters);
      }
      int logLevel = DebugFlags.logLevel;

      // Sync is only triggered when at least one journey was built.
      if (StringUtils.isNotEmpty(journeys)) {
        config.saveJourneys(context, journeys);
        new SyncDispatcher().syncAll(context, config);
      }
    }
  }

  /**
   * Each cluster gets the events up to its start time, then events before its end time are
   * deleted. Order matters: a cluster's events would otherwise be removed before later clusters
   * query them. An exception stops the loop, so only clusters handled so far are returned.
   */
  public final List<VisitedCluster> buildVisitedClusters(final List<VisitedCluster> visitedClusters) {
    visitedClusters.isEmpty();
    final JourneyEventDatabase journeyEventDatabase = new JourneyEventDatabase(context);
    List<VisitedCluster> eventfulClusters = new ArrayList<>();
    try {
      journeyEventDatabase.openDatabase();
      for (final VisitedCluster visCluster : visitedClusters) {
        System.nanoTime();
        final JourneyQueryResult eventResult = queryJourneyEvents(journeyEventDatabase,
            visCluster.getStartTime(), visCluster.getOffset());
        visCluster.toString();
        visCluster.setJourneyEvents(eventResult.journeyEvents);
        eventfulClusters.add(visCluster);
        journeyEventDatabase.deleteEventsBefore(visCluster.getEndTime());
        int performanceLevel = DebugFlags.level;
        System.nanoTime();
      }
    } catch (Exception e) {
      int logLevel = DebugFlags.logLevel;
    } finally {
      try {
        journeyEventDatabase.close();
      } catch (SQLException | IllegalStateException e) {
        int logLevel = DebugFlags.logLevel;
      } catch (NullPointerException e) {
        int logLevel = DebugFlags.logLevel;
        databaseFailed = true;
      } catch (Exception e) {
        int logLevel = DebugFlags.logLevel;
      }
    }
    int performanceLevel = DebugFlags.level;
    System.nanoTime();
    return eventfulClusters;
  }

  /**
   * Walks the unseen fixes in order and keeps the enter and previous positions in preferences. A
   * cluster is emitted when the user moves more than 150 m from the enter position and that
   * position lies within eps of a core point.
   */
  @SuppressLint("CheckResult")
  public void processLocations() {
    Objects.requireNonNull(config);
    // Fetch the unseen locations from the database.
    List<ContainerLocation> containerLocationList;
    synchronized (CacheSync.LOCATION_LOCK) {
      containerLocationList = new LocationStore(context).fetchUnseenLocations(true);
    }
    // No unseen fixes means no counters, clusters or lifecycle job.
    if (!StringUtils.isNotEmpty(containerLocationList)) {
      return;
    }

    containerLocationList.size();
    lastProcessNanos = System.nanoTime();

    // Save the number of new locations to be processed.
    config.saveCounter(context, TimeUtils.dayStart(System.currentTimeMillis()),
        containerLocationList.size(), "count_location");

    // Get ClusterSettings and Clusters if present.
    final ClusterSettings clusterSettings = new ClusterSettings(context, config);
    final List<Cluster> clusters =
        config.loadClusters(context, Cluster.ClusterType.VANILLA);
    final List<VisitedCluster> visitedClusters = new ArrayList<>();
    new ArrayList<>();
    final List<ContainerState> containerStates = new ArrayList<>();

    // Run the garbage collector before processing.
    System.gc();
    // For each fetched ContainerLocation.
    for (ContainerLocation currentLocation : containerLocationList) {
      System.nanoTime();
      currentLocation.toString();
      final long currentLocationTimestamp = currentLocation.getTime();
      final long currentTimezoneOffset = currentLocation.getOffset();
      TimeUtils.logWindow(currentLocationTimestamp, currentTimezoneOffset);

      // Get the user's last enter location if it exists.
      final LatLng locationEnterPosition = config.getLocationEnter();

      // Create the current location as a LatLng object.
      final LatLng currentPosition = new LatLng(currentLocation.getLatitude(),
          currentLocation.getLongitude());

      // Get the user's previous location if it exists.
      final String previousLatitude = config.prefs.getString("LOCATION_PREVIOUS_LAT", null);
      final String previousLongitude = config.prefs.getString("LOCATION_PREVIOUS_LNG", null);
      final LatLng previousPosition;
      if (StringUtils.isNotEmpty(previousLatitude) && StringUtils.isNotEmpty(previousLongitude)) {
        previousPosition = new LatLng(Double.parseDouble(previousLatitude),
            Double.parseDouble(previousLongitude));
      } else {
        previousPosition = null;
      }

      // There is no previously recorded location, set current location to enter location.
      boolean isInitialLocation = false;
      // If either stored position is missing, the fix becomes both enter and previous position and
      // is not compared against anything.
      if (locationEnterPosition == null || previousPosition == null) {
        config.setPreviousLocation(currentPosition, currentLocationTimestamp);
        config.setLocationEnter(currentPosition, currentLocationTimestamp);
        config.setPoiLastUpdate(currentPosition);
        isInitialLocation = true;
      }

      if (!isInitialLocation) {

        final long locationEnterTimestamp =
            config.prefs.getLong("LOCATION_ENTER_TIMESTAMP", 0L);

        // Skip locations without a valid timestamp.
        if (currentLocationTimestamp <= 0) {
          continue;
        }

        // Fixes older than the current enter time are out of order and are dropped.
        if (currentLocationTimestamp < locationEnterTimestamp) {
          TimeUtils.logWindow(currentLocationTimestamp, currentTimezoneOffset);
          TimeUtils.logWindow(locationEnterTimestamp, currentTimezoneOffset);
          continue;
        }

        // Check if this location is 150m outside the enter location radius.
        double distance =
            buffer.distanceBetween(locationEnterPosition, currentPosition);
        boolean isOutsideVisitedCluster = distance > 150.0d;

        // Get the distance between the previous location and the current location.
        distance = buffer.distanceBetween(previousPosition, currentPosition);

        // Calculate how long has passed between the previous and current locations.
        long time =
            currentLocationTimestamp - config.prefs.getLong("LOCATION_PREVIOUS_TIMESTAMP", 0L);
        TimeUnit.SECONDS.convert(time, TimeUnit.MILLISECONDS);
        Objects.requireNonNull(buffer);
        // Whole seconds, truncated: 1999 ms gives 1 s. So a fix 800 m away after 1999 ms yields
        // 800 m/s.
        final long elapsedSeconds = TimeUnit.SECONDS.convert(time, TimeUnit.MILLISECONDS);

        // Calculate speed, only when some time has passed.
        final double calculatedSpeed;
        // Guards division by zero when fixes are less than a second apart or out of order.
        if (elapsedSeconds <= 0) {
          calculatedSpeed = 0.0d;
        } else {
          calculatedSpeed = (distance / elapsedSeconds);
        }

        final double horizontalAccuracyMeters =
            currentLocation.getHorizontalAccuracyMeters();
        config.prefs.getBoolean("GHOST_JOURNEY_PROTECTION", false);
        boolean ghostJourneyProtection =
            config.prefs.getBoolean("GHOST_JOURNEY_PROTECTION", false);
        if (ghostJourneyProtection) {
          int logLevel = DebugFlags.logLevel;
        }

        // Update the driving mode algorithm.
        if (config.isRealTime()) {

          boolean isUserDriving = false;
          // Driving means a gap of 12 hours or less with speed above about 1.39 m/s (5 km/h) or a
          // jump of more than 1500 m. For example, 600 m in 300 s is 2 m/s, which counts as
          // driving.
          if (time <= TimeUnit.HOURS.toMillis(12) && (calculatedSpeed > 1.38889 || distance > 1500)) {
            isUserDriving = true;
          }

          // Save the current state of the driving algorithm.
          config.prefs.new Editor()
              .putBoolean("USER_DRIVING", isUserDriving)
              .apply();

          if (isUserDriving) {
            containerStates.add(new ContainerState(UUID.randomUUID().toString(), "Driving",
                isUserDriving, "driving_algo", currentLocationTimestamp, currentTimezoneOffset));

            containerStates.add(new ContainerState(UUID.randomUUID().toString(), "Driving",
                NetworkUtils.isConnected(context), "driving_connection", currentLocationTimestamp,
                currentTimezoneOffset));
            // containerStates accumulates across the loop, so each save includes every driving
            // state recorded so far in this run.
            config.saveContainerStates(context, containerStates);
          }
          int logLevel = DebugFlags.logLevel;
        }

        // Set the users current location as the previous location.
        config.setPreviousLocation(currentPosition, currentLocationTimestamp);

        if (isOutsideVisitedCluster) {

          // User has entered a new location,
          final long enterDuration =
              currentLocationTimestamp - locationEnterTimestamp;
          TimeUnit.SECONDS.convert(enterDuration, TimeUnit.MILLISECONDS);

          Pair<Boolean, VisitedCluster> clusterPair;

          // If there are clusters avaliable for querying.
          if (StringUtils.isNotEmpty(clusters)) {

            boolean clusterFound = false;
            final GeoConstants geoConstants = new GeoConstants();
            final int eps = clusterSettings.config.getClusterEps();

            // For each found cluster.
            Pair<Boolean, VisitedCluster> clusterCheck = null;
            for (final Cluster cluster : clusters) {

              // For each point in this cluster check if it a core point.
              for (final Point point : cluster.getPoints()) {
                if (point.getStatus().equals(Point.PointStatus.CORE_POINT)) {

                  // Enter position projected into the same metre axes as the cluster points, then
                  // compared by Euclidean distance against eps.
                  final double lat = geoConstants.latitudeScale(
                      locationEnterPosition.getLatitude()) -
                      point.getPointsAxis()[0];
                  final double lng = geoConstants.arcLength(
                      locationEnterPosition.getLongitude()) -
                      point.getPointsAxis()[1];
                  final double distanceMeters =
                      Math.sqrt(Math.pow(lat, 2) + Math.pow(lng, 2));

                  // Check if this location is with the eps of the current cluster.
                  if (distanceMeters <= eps) {
                    final String clusterId = UUID.randomUUID().toString();
                    cluster.getLabel();
                    point.getLatitude();
                    point.getLongitude();
                    final VisitedCluster visitedCluster = new VisitedCluster(clusterId,
                        cluster.getLabel(), locationEnterPosition.getLatitude(),
                        locationEnterPosition.getLongitude(), locationEnterTimestamp,
                        currentLocationTimestamp,
                        enterDuration, currentTimezoneOffset);
                    visitedCluster.setClusterTags(cluster.getTags());

                    // Set whether this user visited or transited this cluster.
                    if (enterDuration > TimeUnit.HOURS.toMillis(1)) {
                      visitedCluster.setVisitedClusterType(
                          VisitedCluster.VisitedClusterType.VISITED);
                    } else {
                      visitedCluster.setVisitedClusterType(
                          VisitedCluster.VisitedClusterType.TRANSITED);
                    }

                    clusterCheck = new Pair<>(true, visitedCluster);
                    clusterFound = true;
                    // Only the first matching core point of the first matching cluster is used.
                    break;
                  }
                }
              }
              if (clusterFound) {
                break;
              }
            }
            if (clusterCheck != null) {
              clusterPair = clusterCheck;
            } else {
              clusterPair = new Pair<>(false, null);
            }
          } else {
            clusterPair = new Pair<>(false, null);
          }

          if (clusterPair.first) {
            clusterPair.second.toString();
            int logLevel = DebugFlags.logLevel;
            visitedClusters.add(clusterPair.second);
          }

          // Now we can set the new enter location.
          currentPosition.toString();
          // Set even when no cluster matched, so the next visit is measured from here.
          config.setLocationEnter(currentPosition, currentLocationTimestamp);
        } else {
          currentPosition.toString();
          int logLevel = DebugFlags.logLevel;
        }
      } else {
        int logLevel = DebugFlags.logLevel;
      }
      int performanceLevel = DebugFlags.level;
      System.nanoTime();
    }

    // Called even when the list is empty; it then only opens and closes the journey event
    // database.
    processVisitedClusters(visitedClusters);
    int logLevel = DebugFlags.logLevel;

    // Uses the last fetched fix, which may have been skipped above. Its timestamp must be positive
    // and within the window of the stored lifecycle time.
    final long latestFetchedTimestamp =
        containerLocationList.get(containerLocationList.size() - 1).getTime();
    config.getLifeCycleTimestamp();

    TimeUtils.logTimestamp(latestFetchedTimestamp);
    TimeUtils.logTimestamp(config.getLifeCycleTimestamp());

    boolean startLifeCycleService = false;
    if (latestFetchedTimestamp > 0
        && TimeUtils.isWithinWindow(latestFetchedTimestamp, config.getLifeCycleTimestamp())) {
      startLifeCycleService = true;
    }

    // Check if a lifecycle job is already running or not.
    if (LifeCycleState.flag.get()) {
      startLifeCycleService = false;
    }

    // This pair holds whether to start the lifecycle manager alongside the timestamp to pass
    // to it.
    final Pair<Boolean, Long> lifeCycleManagerPair =
        new Pair<>(startLifeCycleService, latestFetchedTimestamp);
    lifeCycleManagerPair.first.toString();
    if (lifeCycleManagerPair.first) {

      new TrackingScheduler().startLifecycleService(context, lifeCycleManagerPair.second);
    }
  }

  /**
   * The threshold fields are filled from preference getters whose names differ from the field
   * names; they are kept as read.
   */
  public LocationProcessor(Context context, PreferenceStore config) {
    this.context = context;
    this.config = config;
    this.buffer = new DistanceCalculator();

    visitMinDuration = config.getErrorThreshold();
    journeyGapSeconds = config.getSpeedThreshold();
    clusterMinPoints = config.getAccuracyMin();
    clusterRadius = config.getAccuracyMax();
    maxSpeed = config.getSpeedGrowthThreshold();
    minAccuracy = config.getCurvingLevel();
  }
}
