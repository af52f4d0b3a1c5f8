/*
 * Runs a periodic maintenance pass when an intent carries a "lifecycle_manager_timestamp" extra.
 * Under LifeCycleState.lock it reads the stored lifecycle time and, if TimeUtils.hasElapsed says
 * the interval has not passed, clears the running flag and stops; otherwise it stores the current
 * time before any work begins. The run then starts tracking and checks sync. Next it runs a
 * LifeCycleTask, plus a ProcessingTask when that is due, in parallel with a 90-second limit. Home
 * haunt processing runs when its own timestamp is due, and the pass ends with a profile refresh, a
 * sync and a purge. One PreferenceStore and one `now` value are shared by every step, so all
 * stored timestamps in a run match.
 */
package com.norrilor.serendipity.internal.service;

import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.lifecycle.haunt.HauntManager;

import common.StringUtils;
import haunt.HauntProcessor;
import lifecycle.LifeCycleState;
import processing.ProcessingTask;
import app.profiles.ProfileSync;
import app.analytics.storage.DataPurger;
import app.analytics.storage.PreferenceStore;
import app.analytics.sync.SyncDispatcher;
import tasks.LifeCycleTask;
import location.tracking.TrackingScheduler;
import common.DebugFlags;
import common.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class LifeCycleJobIntentService extends NorrilorJobIntentService {

    public static final String TAG = "LifeCycleJobIntentService";

    public long startNanos;

    @Override
    public void onHandleWork(Intent intent) {
        startNanos = System.nanoTime();
        // Falls back to this run's own start time when the sender did not attach a debug
        // timestamp.
        long intentStartNanos = intent.getLongExtra("debug_timestamp", startNanos);

        int traceLevel = DebugFlags.level;
        System.nanoTime();

        // Intents without this extra do nothing, and they leave the running flag and stored
        // timestamps untouched.
        if (intent.hasExtra("lifecycle_manager_timestamp")) {

            Object runningFlag = LifeCycleState.running;

            final Context context = getApplicationContext();
            final PreferenceStore data;
            long now;
            long lifeCycleTimeout;

            // need to create list of tasks to perform in this run
            // each has it's own timing requirement
            // get timing information

            synchronized (LifeCycleState.lock) {
                // The read, check and write of LIFE_CYCLE_TIMESTAMP happen inside one lock so that
                // runs synchronising on the same lock cannot both pass the check with the same old
                // value.
                data = new PreferenceStore(context);

                now = System.currentTimeMillis();

                lifeCycleTimeout = data.getLifeCycleTimestamp();

                if (!TimeUtils.hasElapsed(now, lifeCycleTimeout)) {
                    // This return skips the clear at the end of the run, so the running flag has
                    // to be reset here.
                    LifeCycleState.running.set(false);
                    return;
                }

                // set the timeout in the shared prefs so if we run
                // again the timeout will work
                data.prefs.new Editor().putLong("LIFE_CYCLE_TIMESTAMP", now).apply();
            }

            new TrackingScheduler().startProcessing(context, data);

            SyncDispatcher.shouldSync(context, data);

            System.nanoTime();

            // Run 2 tasks in parallel if allocated
            List<Callable<Boolean>> lifeCycleAndProcessingTask = new ArrayList<>();

            // life cycle
            lifeCycleAndProcessingTask.add(new LifeCycleTask(context, data, lifeCycleTimeout, now));

            // process
            long processingTimeout = data.prefs.getLong("PROCESSING_TIMESTAMP", data.getInitialTimestamp());
            // When no processing time has been stored yet, the initial timestamp is compared
            // instead.
            boolean isProcessingDue = TimeUtils.isDue(data, now, processingTimeout, 3L);

            if (isProcessingDue) {
                // The time is stored before the task runs, so a task that fails or times out still
                // waits for the next due interval.
                data.prefs.new Editor().putLong("PROCESSING_TIMESTAMP", now).apply();
                lifeCycleAndProcessingTask.add(new ProcessingTask(context, data, now));
            }

            List<Boolean> taskResults = new ArrayList<>();

            // The pool size matches the task count, either 1 or 2, so both tasks can run at once;
            // the list is never empty because LifeCycleTask is always added.
            ExecutorService executor = Executors.newFixedThreadPool(lifeCycleAndProcessingTask.size());
            try {
                // invokeAll waits at most 90000 ms and cancels any unfinished task. A cancelled or
                // failed future throws from get(), which ends the loop early and leaves later
                // results uncollected. The catch blocks only print, so the rest of the run still
                // goes ahead.
                List<Future<Boolean>> futures = executor.invokeAll(lifeCycleAndProcessingTask, 90000L, TimeUnit.MILLISECONDS);
                for (Future<Boolean> future : futures) {
                    taskResults.add(future.get());
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (CancellationException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                executor.shutdown();
            }

            traceLevel = DebugFlags.level;
            System.nanoTime();

            if (StringUtils.isNotEmpty(taskResults)) {
                taskResults.size();
                taskResults.contains(Boolean.FALSE);
            }

            // With a default of true, the first run with no stored flag resets the haunt time
            // once. The zero written here makes the check below compare against 0 instead of an
            // earlier run's time.
            final boolean isHauntDue = data.prefs.getBoolean("RESET_HAUNT_TIMESTAMP", true);

            if (isHauntDue) {
                data.prefs.new Editor().putBoolean("RESET_HAUNT_TIMESTAMP", false).apply();
                data.prefs.new Editor().putLong("WOO_PROCESSING_TIMESTAMP", 0L).apply();
            }

            final long processWoohooTime = data.prefs.getLong("WOO_PROCESSING_TIMESTAMP", 0L);
            if (TimeUtils.isDue(data, now, processWoohooTime, 5L)) {
                // set the timeout in the shared prefs so if we run again the timeout will work
                data.prefs.new Editor().putLong("WOO_PROCESSING_TIMESTAMP", now).apply();
                final HauntProcessor processor = new HauntProcessor(context, data);
                processor.process(now, HauntManager.HauntType.HOME);
            }

            // Completed both
            new ProfileSync(context, data).refreshProfiles();

            // The flag is cleared before the sync and purge, so those final steps can still be
            // running after it reads false.
            LifeCycleState.running.set(false);

            // Sync actions
            new SyncDispatcher().syncAll(context, data);

            int logMode = DebugFlags.logMode;
            final DataPurger dataPurger = new DataPurger();
            dataPurger.purgeExpired(context, data, now);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int traceLevel = DebugFlags.level;
        System.nanoTime();
    }

    @Override
    public boolean onStopCurrentWork() {
        return false;
    }

}
