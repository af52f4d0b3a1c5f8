/*
 * Turns activity-recognition broadcasts into stored "activity started" events. onReceive takes the
 * result from a mock extra or from the Play services result, and when one is present starts three
 * threads. The first records each change of activity type as a JourneyEvent and an ActivityEvent,
 * saves them with a daily counter, and remembers the last type in preferences. The other two run
 * the notification and profile triggers. All three share one PreferenceStore and run concurrently,
 * so the triggers may evaluate before the new events are saved.
 */
package com.norrilor.serendipity.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Pair;

import com.norrilor.serendipity.internal.storage.model.ActivityEvent;
import com.norrilor.serendipity.internal.storage.model.Event;
import com.norrilor.serendipity.internal.storage.model.JourneyEvent;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import app.analytics.storage.PreferenceStore;

import actionstore.CacheSync;

import common.PrefsWrapper;
import common.StringUtils;

import profiling.ProfileTrigger;

import transitions.TransitionsHelper;

import triggers.NotificationTrigger;

import common.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ActivityTransitionReceiver.
 * Entry point for Google's Activity API.
 */
public class ActivityTransitionReceiver extends BroadcastReceiver {

    public static final String TAG = "ActivityTransitionReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        intent.getAction();

        final Pair<Boolean, ActivityTransitionResult> resultPair;
        // The mock extra is checked first and, when present, is used in place of any real result
        // and marked valid without a null check.
        if (intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT_MOCK")) {
            resultPair = new Pair<>(true, (ActivityTransitionResult) intent.getParcelableExtra(
                    "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT_MOCK"));
        } else if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            // The pair's boolean is the only gate for starting the threads; a null from
            // extractResult leaves it false, so nothing runs.
            resultPair = new Pair<>(result != null, result);
        } else {
            resultPair = new Pair<>(false, null);
        }

        if (resultPair.first) {

            final PreferenceStore store = new PreferenceStore(context.getApplicationContext());

            Thread activityEventThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    TransitionsHelper activityMatcher = new TransitionsHelper();
                    long startTimestamp = System.nanoTime();
                    ActivityTransitionResult result = resultPair.second;
                    final List<ActivityTransitionEvent> transitionEvents = result.getTransitionEvents();

                    if (StringUtils.isNotEmpty(transitionEvents)) {

                        Context appContext = context.getApplicationContext();
                        List<JourneyEvent> journeyEvents = new ArrayList<>();
                        List<Event> events = new ArrayList<>();

                        final long serverTimeStamp = TimeUtils.currentTimestamp();

                        // Starts from the last type saved by an earlier broadcast, or 3 when none
                        // is stored, so a transition into the same type as before is not recorded
                        // again. Each recorded transition updates it, so consecutive events of one
                        // type in the same batch also collapse into a single entry.
                        int currentActivityAction = store.prefs.getInt("LAST_ACTIVITY_RECOGNITION", 3);
                        for (final ActivityTransitionEvent event : transitionEvents) {
                            if (currentActivityAction != event.getActivityType()) {

                                // Unknown activity isn't stored.
                                if (event.getActivityType() == DetectedActivity.UNKNOWN) {
                                    // Skipping here also leaves currentActivityAction unchanged,
                                    // so the next known activity is compared with the one seen
                                    // before the unknown.
                                    continue;
                                }

                                // Event times are elapsed-realtime nanoseconds since boot. To get
                                // wall-clock milliseconds, the code subtracts the current elapsed
                                // time from the current wall time and adds the event's elapsed
                                // time. Example: wall time 1,000,000 ms, elapsed now 50,000 ms and
                                // an event at 48,000,000,000 ns (48,000 ms) give 1,000,000 −
                                // 50,000 + 48,000 = 998,000 ms, two seconds ago.
                                long actionTimestamp = event.getElapsedRealTimeNanos();
                                long transitionTime = TimeUnit.MILLISECONDS.convert(SystemClock
                                        .elapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
                                long convertedTimestamp = TimeUnit.MILLISECONDS.convert(actionTimestamp,
                                        TimeUnit.NANOSECONDS);
                                long actionAdjustedTimestamp = System.currentTimeMillis() -
                                        transitionTime + convertedTimestamp;

                                final String activityName;
                                activityName = activityMatcher.getActivityName(event.getActivityType());

                                // Each recorded transition is written twice: as a JourneyEvent for
                                // the journey store and as an ActivityEvent for the event cache.
                                // Both carry the same adjusted client time and the single server
                                // time taken before the loop.
                                journeyEvents.add(new JourneyEvent("activity", activityName, "started", "", "",
                                        actionAdjustedTimestamp, serverTimeStamp));

                                events.add(new ActivityEvent("activity", activityName, "started",
                                        actionAdjustedTimestamp, serverTimeStamp));

                                currentActivityAction = event.getActivityType();
                            } else {
                                activityMatcher.getActivityName(currentActivityAction);
                                activityMatcher.getActivityName(event.getActivityType());
                            }
                        }

                        // Persist the last recognised activity.
                        PrefsWrapper wrapper = store.prefs;
                        // Written on every batch. If every event was skipped or repeated, the
                        // stored value simply stays the same.
                        wrapper.new Editor().putInt("LAST_ACTIVITY_RECOGNITION", currentActivityAction).apply();

                        if (StringUtils.isNotEmpty(journeyEvents)) {
                            store.saveJourneyEvents(appContext, journeyEvents);
                        }

                        if (StringUtils.isNotEmpty(events)) {
                            CacheSync.storeEvents(appContext, events);
                            // The counter rises by the size of the whole transition batch, not by
                            // the number of events kept, and is keyed by the day of the current
                            // wall time.
                            store.saveCounter(appContext, TimeUtils.toDateKey(System.currentTimeMillis()),
                                    transitionEvents.size(), "count_activity");
                        }

                        // Cleanup.
                        journeyEvents.clear();
                        events.clear();
                    }
                }
            });
            activityEventThread.start();

            Thread activityNotificationRecognitionThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // Starts without waiting for the event thread, so no order between the two is
                    // guaranteed.
                    NotificationTrigger localReceiver = new NotificationTrigger();
                    localReceiver.evaluate(context.getApplicationContext(), store);
                }
            });
            activityNotificationRecognitionThread.start();


            Thread activityProfileRecognitionThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    ProfileTrigger localReceiver = new ProfileTrigger();
                    localReceiver.evaluate(context.getApplicationContext(), store);
                }
            });
            activityProfileRecognitionThread.start();
        }
    }
}
