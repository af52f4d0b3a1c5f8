/*
 * Keeps playback timing and the skip budget in a single lazily created instance. The budget starts
 * at DEFAULT_SKIPS and is restored by startSkipLimitTimer, which records a start time and
 * schedules resetSkips one hour later; getSkipsAvailable also resets it when more than an hour has
 * passed. Playback is live while no track start and no pause time are recorded. After
 * setTrackStartTimestamp and setCurrentStartTime, getStartTimeMs returns the track start plus the
 * wall time since then. setPaused records where a pause began and adds up paused time, which
 * resumeSkip consumes once it passes a minute.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.launch.PlayerActivity;

public class StationSkipManager {

    /**
     * One hour, 3,600,000 ms; both the timer delay and the getSkipsAvailable check use it.
     */
    public static final int SKIP_INTERVAL_MS = 60 * 60 * 1000;
    /**
     * Paused time must exceed this minute (60,000 ms) before resumeSkip returns true.
     */
    public static final int PAUSE_BUFFER_INTERVAL_MS = 60 * 1000;
    public static final int DEFAULT_SKIPS = 6;

    private static final String TAG = "StationSkipManager";

    private static final SimpleDateFormat FORMAT =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static StationSkipManager instance = null;
    /**
     * A single thread runs skipLimitTimerTask, so resetSkips and its UI refresh run there, not on
     * the caller's thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Wall-clock time set by setCurrentStartTime; elapsed play time is measured from it.
     */
    private long currentStartTimestamp = 0;
    /**
     * Stream position in ms where the current track began; 0 means none, which counts toward
     * isLive.
     */
    private long trackStartTimestamp = 0;

    /**
     * Stream position, or wall-clock time when no track start is set, at which the latest pause
     * began.
     */
    private long pauseStartTimestamp = 0;

    /**
     * Wall-clock time of the latest pause. It is not cleared on resume, so isLive stays false
     * until setLive.
     */
    private long pauseTimestamp = 0;

    /**
     * Sum of paused durations, cleared by resumeSkip once it passes a minute, or by setLive.
     */
    private long pauseTimeTotalMs = 0;
    private boolean paused = false;

    private int skipsAvailable = DEFAULT_SKIPS;
    private boolean skipLimitTimerRunning = false;
    /**
     * Starts at 0, so the first getSkipsAvailable sees more than an hour elapsed and starts the
     * timer.
     */
    private long skipTimerStart = 0;
    private ScheduledFuture<?> timerHandler;

    public ListenMainApplication app;

    public Runnable skipLimitTimerTask = () -> resetSkips();


    private StationSkipManager() {
        app = ListenMainApplication.getInstance();
    }

    public static StationSkipManager getInstance() {
        if (instance == null) {
            instance = new StationSkipManager();
        }
        return instance;
    }

    /**
     * Runs on the scheduler thread after an hour, then asks any open player screen to refresh its
     * now-playing view.
     */
    private void resetSkips() {
        resetSkipsAvailable();
        if (PlayerActivity.getInstance() != null) {
            PlayerActivity.getInstance().updateNowPlaying();
        }
    }

    /**
     * Restores the count to DEFAULT_SKIPS and cancels a pending reset, interrupting it if it is
     * running. skipLimitTimerRunning is not cleared here.
     */
    public void cancelSkipLimitTimer() {
        try {
            skipsAvailable = DEFAULT_SKIPS;
            if (timerHandler != null) {
                timerHandler.cancel(true);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * No floor is applied, so the count can drop below zero.
     */
    public void decrementSkipsAvailable() {
        skipsAvailable -= 1;
    }

    public long getPauseStartTimeMs(AisMetadataItem aisMetadataItem) {
        if (aisMetadataItem != null) {
            return aisMetadataItem.getValidPauseStartTime(pauseStartTimestamp);
        }
        return pauseStartTimestamp;
    }

    /**
     * Once more than an hour has passed since skipTimerStart, the count is restored and the timer
     * restarted before the count is returned.
     */
    public int getSkipsAvailable() {
        long now = System.currentTimeMillis();
        long timeSinceStart = now - skipTimerStart;
        if (timeSinceStart > SKIP_INTERVAL_MS) {
            resetSkipsAvailable();
        }
        return skipsAvailable;
    }

    /**
     * When live, the result is now minus a rewind window: 2 hours (7,200,000 ms) by default, or
     * the metadata's interval. Otherwise it is track start plus wall time since
     * currentStartTimestamp; for example 1,000,000 + 30,000 = 1,030,000. That value is then passed
     * through the metadata's getValidStartTime.
     */
    public long getStartTimeMs(AisMetadataItem aisMetadataItem) {
        if (isLive()) {
            long duration = 2 * 60 * 60 * 1000;
            if (aisMetadataItem != null) {
                duration = aisMetadataItem.getRewindInterval();
            }
            long startTime = System.currentTimeMillis() - duration;
            FORMAT.format(startTime);
            return startTime;
        } else {
            FORMAT.format(new Date(trackStartTimestamp));
            long offset = System.currentTimeMillis() - currentStartTimestamp;
            long startTime = trackStartTimestamp + offset;
            if (aisMetadataItem != null) {
               startTime = aisMetadataItem.getValidStartTime(startTime);
            }

            return startTime;
        }
    }

    public long getTrackStartTimestamp() {
        return trackStartTimestamp;
    }

    public boolean hasTrackStartTimeMs() {
        return (trackStartTimestamp > 0);
    }

    public boolean isLive() {
        return (trackStartTimestamp == 0) && (pauseTimestamp == 0);
    }


    public boolean isPaused() {
        return paused;
    }

    /**
     * Clears the running flag first, because startSkipLimitTimer returns early while it is set;
     * clearing it lets the old timer be cancelled and a new hour begin.
     */
    public void resetSkipsAvailable() {
        skipLimitTimerRunning = false;
        startSkipLimitTimer();
    }

    /**
     * Paused time of 90,000 ms returns true and zeroes the total; 45,000 ms returns false and
     * keeps accumulating.
     */
    public boolean resumeSkip() {
        boolean result = false;

        if(pauseTimeTotalMs > PAUSE_BUFFER_INTERVAL_MS) {
            result = true;
        }
        if(result) {
            //  reset pause timers
            pauseTimeTotalMs = 0L;
        }
        return result;
    }

    public void setCurrentStartTime() {
        currentStartTimestamp = System.currentTimeMillis();
    }

    /**
     * Zeroes every timestamp and the pause total, which makes isLive true again.
     */
    public void setLive() {
        currentStartTimestamp = 0;
        trackStartTimestamp = 0;
        pauseStartTimestamp= 0;
        pauseTimeTotalMs = 0;
        pauseTimestamp = 0;
        paused = false;
    }

    /**
     * A repeated call with the same value returns early, so a pause is not recorded or counted
     * twice. On pause, the pause point is wall-clock time if there is no track start, else the
     * stream position track start + elapsed. On resume, the pause length is added to the total.
     */
    public void setPaused(boolean val) {
        if (paused == val) {
            return;
        }
        paused = val;
        long now;
        if (val) {
            pauseTimestamp = System.currentTimeMillis();

            if (trackStartTimestamp == 0) {
                FORMAT.format(currentStartTimestamp);
                pauseStartTimestamp = System.currentTimeMillis();
            } else {
                FORMAT.format(trackStartTimestamp);
                long offset = System.currentTimeMillis() - currentStartTimestamp;
                pauseStartTimestamp  = trackStartTimestamp + offset;
            }

            FORMAT.format(pauseStartTimestamp);
        } else {
            now = System.currentTimeMillis();
            long elapsedMillis = now - pauseTimestamp;
            pauseTimeTotalMs = pauseTimeTotalMs + elapsedMillis;
        }
    }



    public void setTrackStartTimestamp(long trackStartTimestamp) {
        this.trackStartTimestamp = trackStartTimestamp;
        FORMAT.format(trackStartTimestamp);
   }

    /**
     * The guard prevents stacking timers. cancelSkipLimitTimer resets the count to DEFAULT_SKIPS
     * and drops any pending task before the new hour is scheduled.
     */
    public void startSkipLimitTimer() {
        if (skipLimitTimerRunning) {
            return;
        }
       cancelSkipLimitTimer();
        skipLimitTimerRunning = true;
        skipTimerStart = System.currentTimeMillis();

        timerHandler = scheduler.schedule(skipLimitTimerTask, SKIP_INTERVAL_MS, TimeUnit.MILLISECONDS);

    }

}
