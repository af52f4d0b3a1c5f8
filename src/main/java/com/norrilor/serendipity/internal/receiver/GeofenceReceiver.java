/*
 * Handles geofence broadcasts: records each entry or exit as events and dispatches journey actions
 * whose geofence was crossed in the direction they need. A worker thread resolves triggering
 * geofence ids to stored POIs for their geohash. Ids prefixed "ACTION:" are matched against active
 * journey actions, which are dispatched when direction and profile state allow. The thread then
 * saves journey events, cached events and a daily counter, while two more threads run the
 * notification and profile triggers with no ordering against it.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.modules.poi.model.ContainerPOI;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.GeofenceEvent;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.PoiDatabase;
import actionstore.ProfileDatabase;

import app.notification.ActionDispatcher;
import app.profiles.ProfileEvaluator;

import common.StringUtils;

import profiling.ProfileTrigger;

import triggers.NotificationTrigger;

import common.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GeofenceReceiver.
 * Records geofence transitions as events and dispatches matching journey actions.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    public static final String TAG = "GeofenceReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {

        intent.getAction();
        final PreferenceStore store = new PreferenceStore(context.getApplicationContext());

        Thread locationEventThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Context appContext = context.getApplicationContext();
                GeofencingEvent settings = GeofencingEvent.fromIntent(intent);
                Map<String, ContainerPOI> nearbyPois;

                // A geofencing error ends the worker before any event or action is handled; the
                // two trigger threads still start regardless.
                if (settings.hasError()) {
                    return;
                }

                long startTimestamp = System.nanoTime();

                final List<Geofence> geofences = settings.getTriggeringGeofences();

                if (StringUtils.isNotEmpty(geofences)) {

                    // The set drops duplicate request ids before the database lookup. Ids the
                    // store doesn't return have no entry in the resulting map.
                    final Set<String> validPoiIds = new HashSet<>();
                    for (final Geofence geofence : geofences) {
                        validPoiIds.add(geofence.getRequestId());
                    }

                    if (!validPoiIds.isEmpty()) {
                        String[] objectIds = validPoiIds.toArray(new String[validPoiIds.size()]);
                        // Held under POIS_LOCK so the read does not overlap other POI database
                        // access guarded by the same lock.
                        synchronized (CacheSync.POIS_LOCK) {
                            nearbyPois = new PoiDatabase(appContext).getPoisByIds(objectIds);
                        }
                    } else {
                        nearbyPois = new HashMap<>();
                    }

                    Location triggeringLocation = settings.getTriggeringLocation();
                    // Every event in this batch uses the triggering location's fix time as its
                    // client time and the single server time taken here.
                    long clientTimeStamp = triggeringLocation.getTime();
                    final long serverTimeStamp = TimeUtils.currentTimestamp();

                    List<JourneyEvent> journeyEvents = new ArrayList<>();
                    List<Event> geofenceEvents = new ArrayList<>();

                    int transition = settings.getGeofenceTransition();
                    // Only entry and exit create events. Any other transition, such as dwell,
                    // leaves both lists empty, so nothing is saved or counted.
                    if ((transition == com.google.android.gms.location.
                            Geofence.GEOFENCE_TRANSITION_ENTER) ||
                            (transition == com.google.android.gms.location.
                                    Geofence.GEOFENCE_TRANSITION_EXIT)) {

                        String eventType;
                        switch (transition) {
                            case Geofence.GEOFENCE_TRANSITION_ENTER:
                                eventType = "entry";
                                break;
                            case Geofence.GEOFENCE_TRANSITION_EXIT:
                                eventType = "exit";
                                break;
                            default:
                                eventType = "the Geofence service is not available now";
                                break;
                        }

                        List<ContainerAction> parsedActions;
                        // Journey actions active at the current wall time are fetched once per
                        // broadcast and reused for every triggering geofence.
                        synchronized (CacheSync.ACTIONS_LOCK) {
                            parsedActions = new ActionDatabase(appContext).getActiveActions(
                                    CvcqlAction.Type.JOURNEY, System.currentTimeMillis());
                        }
                        ActionDispatcher dispatcher = new ActionDispatcher(appContext, store);
                        ProfileEvaluator evaluator = new ProfileEvaluator(appContext, store);
                        Gson jsonConverter = new Gson();

                        // Walks the triggering geofences again rather than the deduplicated set,
                        // so a repeated id yields repeated events.
                        for (final Geofence geofence : settings.getTriggeringGeofences()) {
                            String poiId = geofence.getRequestId();
                            String objectHash;
                            // A known POI supplies its stored geohash; in every other case the
                            // hash stays empty.
                            if (nearbyPois.containsKey(poiId)) {
                                objectHash = nearbyPois.get(poiId).getGeohash();
                            } else if (poiId.startsWith("ACTION:")) {
                                objectHash = "";
                                String actionId = poiId.replace("ACTION:", "");
                                for (ContainerAction action : parsedActions) {
                                    if (actionId.equals(action.getActionId())) {
                                        CvcqlProfileAction profileAction = jsonConverter.fromJson(
                                                action.getSerialised(), CvcqlProfileAction.class);
                                        String direction = profileAction.getCvcqlNotification().getJourneyAction().getDirection();
                                        // Outbound journeys fire on exit, all others on entry.
                                        if ((transition == Geofence.GEOFENCE_TRANSITION_ENTER && direction.equals("outbound"))
                                                || (transition == Geofence.GEOFENCE_TRANSITION_EXIT && !direction.equals("outbound"))) {
                                            // Moves on to the next stored action, so a direction
                                            // mismatch neither dispatches nor ends the search.
                                            // Example: an "outbound" action is skipped on entry
                                            // and fires on exit, while an "inbound" one fires on
                                            // entry.
                                            continue;
                                        }
                                        String profileName = action.getProfileName();
                                        ProfileTrilean profileState;
                                        // An action with no profile name counts as TRUE. With a
                                        // name, its stored trilean is read under PROFILES_LOCK,
                                        // and only a state other than FALSE or INDETERMINATE lets
                                        // it dispatch.
                                        if (StringUtils.hasText(profileName)) {
                                            synchronized (CacheSync.PROFILES_LOCK) {
                                                profileState = new ProfileDatabase(evaluator.context)
                                                        .getProfileTrileanByName(profileName);
                                            }
                                        } else {
                                            profileState = ProfileTrilean.TRUE;
                                        }
                                        if (!profileState.equals(ProfileTrilean.FALSE)
                                                && !profileState.equals(ProfileTrilean.INDETERMINATE)) {
                                            dispatcher.dispatch(action);
                                            // The search stops after one dispatch, so at most one
                                            // action is dispatched per triggering geofence. A
                                            // match that fails the profile check lets the loop go
                                            // on through the rest of the list.
                                            break;
                                        }
                                    }
                                }
                            } else {
                                objectHash = "";
                            }

                            // Events are recorded for every entry or exit geofence whether or not
                            // an action was dispatched; "ACTION:" ids are stored as the POI id
                            // with an empty hash.
                            journeyEvents.add(new JourneyEvent("geospatial", "public", eventType, poiId,
                                    objectHash, clientTimeStamp, serverTimeStamp));

                            geofenceEvents.add(new GeofenceEvent("geospatial", "public", eventType, poiId,
                                    objectHash, 0, 0, 0, clientTimeStamp, serverTimeStamp));
                        }
                    }

                    if (StringUtils.isNotEmpty(journeyEvents)) {
                        store.saveJourneyEvents(appContext, journeyEvents);
                    }

                    if (StringUtils.isNotEmpty(geofenceEvents)) {

                        CacheSync.storeEvents(appContext, geofenceEvents);
                        // Grows by the number of geofence events recorded in this broadcast, keyed
                        // by the day of the current wall time.
                        store.saveCounter(appContext, TimeUtils.toDateKey(System.currentTimeMillis()),
                                geofenceEvents.size(), "count_geofence");
                    }

                    // Cleanup.
                    journeyEvents.clear();
                    geofenceEvents.clear();
                }
            }
        });
        locationEventThread.start();

        // Starts right after the event thread without waiting for it, so triggers may evaluate
        // before this broadcast's events are stored.
        Thread geofenceNotificationRecognitionThread = new Thread(new Runnable() {
            @Override
            public void run() {

                NotificationTrigger localReceiver = new NotificationTrigger();
                localReceiver.evaluate(context.getApplicationContext(), store);
            }
        });
        geofenceNotificationRecognitionThread.start();


        Thread geofenceProfileRecognitionThread = new Thread(new Runnable() {
            @Override
            public void run() {

                ProfileTrigger localReceiver = new ProfileTrigger();
                localReceiver.evaluate(context.getApplicationContext(), store);
            }
        });
        geofenceProfileRecognitionThread.start();
    }
}
