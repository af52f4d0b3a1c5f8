/*
 * Plays an on-demand playlist with one MediaPlayer at a time, held in mediaPlayer2. startStreaming
 * releases any previous player, builds a new one wired to error, info, buffering, prepared and
 * completion listeners, and prepares it asynchronously. OnDemandPreparedListener2 then starts
 * playback, sets keepAlive and begins a once-per-second progress loop in updateProgress, and
 * OnDemandCompletionListener moves on to the next item. stopStreaming and clean tear down the
 * player and the wake and Wi-Fi locks. Each state change is passed on to the listener, the state
 * field, audio events, the remote control and notification 12345678.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.BUFFERING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PAUSED;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.PROGRESS;
import static com.renvolia.framework.player.StreamingApplication.PlayerState.STOPPED;

import android.media.MediaPlayer;
import android.os.Bundle;

import logging.ErrorLogger;
import pk.AppUtils;
import app.playback.BufferingUpdateListener;
import app.strings.StringResources;

/**
 * Provides controls for audio playback
 */
public class OnDemandPlayerBinder extends OnDemandServiceBinder {

    /**
     * Null when no item is loaded. isPlaying tests only for null, so a paused or still-preparing
     * player counts as playing.
     */
    public MediaPlayer mediaPlayer2;
    /**
     * Reported as-is in each progress bundle; this class only reads it.
     */
    public int bufferedPercent = 0;

    /**
     * Query the desired media duration
     */
    @Override
    public int getDuration() {
        // keepAlive is set only once preparation completes and is cleared on completion or stop,
        // so an unprepared player is never queried and 0 is returned instead.
        return keepAlive && mediaPlayer2 != null ? mediaPlayer2.getDuration() : 0;
    }

    /**
     * Query the current playback position
     */
    @Override
    public int getPosition() {
        return keepAlive && mediaPlayer2 != null ? mediaPlayer2.getCurrentPosition() : 0;
    }

    /**
     * Testing isHeld first keeps repeated calls from acquiring a lock twice or releasing one that
     * is not held. Both locks always move together.
     */
    public void setWakeLocksHeld(boolean held) {
        if (held && !wakeLock.isHeld()) {
            wakeLock.acquire();
        } else if (!held && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (held && !wifiLock.isHeld()) {
            wifiLock.acquire();
        } else if (!held && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Is audio playing?
     */
    @Override
    public boolean isPlaying() {
        return mediaPlayer2 != null;
    }

    /**
     * Mute the audio
     */
    @Override
    public void mute() {
        if (mediaPlayer2 != null) {
            mediaPlayer2.setVolume(0, 0);
        }
    }

    /**
     * Static entry point that lets the prepared listener start the private progress loop.
     */
    public static void refreshProgress(OnDemandPlayerBinder binder) {
        binder.updateProgress();
    }

    private void updateProgress() {
        try {
            // The loop ends on its own: when the player is null, paused or stopped, no further
            // update is posted. Resuming restarts it by calling updateProgress.
            if (mediaPlayer2 != null && mediaPlayer2.isPlaying()) {
                if (playlist != null && playlist.size() > 0) {
                    int durationMs = mediaPlayer2.getDuration();
                    // Float division, for example 45,000 ms played of 180,000 ms gives 0.25 × 100
                    // = 25.
                    int percentage = (int) (((float) mediaPlayer2.getCurrentPosition() / durationMs) * 100f);


                    Bundle bundle = new Bundle();
                    bundle.putInt("bufferedPercent", bufferedPercent);
                    bundle.putInt("progressPercent", percentage);
                    bundle.putInt("progressMs", mediaPlayer2.getCurrentPosition());
                    bundle.putInt("durationMs", durationMs);
                    notifyAudioEvent(PROGRESS, bundle);

                    if (listener != null) {
                        listener.setProgressPercent(percentage);
                    }

                    Runnable updateProgress = new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    };

                    // Reposts itself every 1000 ms on the binder's handler for as long as the
                    // checks above still pass.
                    handler.postDelayed(updateProgress, 1000);


                    if (infoManager != null) {
                        // Progress is keyed by the item id, falling back to hqUrl when the id is
                        // null.
                        OnDemandItem currentItem = playlist.get(currentPlaylistIdx);
                        infoManager.updateOnDemandInfo(currentItem.id == (null) ? currentItem.hqUrl : currentItem.id, mediaPlayer2.getCurrentPosition(), mediaPlayer2.getDuration());
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed. One thrown before postDelayed means no further
            // update is scheduled.
            ErrorLogger.logErrorMessage(e, androidx.appcompat.widget.c_2.k("Exception: "));
        }
    }

    @Override
    public void clean() {
        // Tears down in order: the player, both locks, the notification, and then the hosting
        // service.
        stopStreaming();
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        setWakeLocksHeld(false);
        if (notify != null) {
            notify.cancel(12345678);
        }
        if (service != null) {
            service.stopSelf();
        }
    }

    /**
     * Pause or resume the stream
     */
    @Override
    public void pauseResumeStreaming() {
        if (playlist == null) {
            // Without a playlist the toggle does nothing, not even a notification update.
            return;
        }
        if (playlist.size() > 0 && currentPlaylistIdx < playlist.size()) {
            if (mediaPlayer2 != null) {
                // The paused flag, not the player's own state, decides whether this call pauses or
                // resumes.
                if (!paused) {
                    mediaPlayer2.pause();
                    if (listener != null) {
                        listener.setState(PAUSED);
                    }
                    state = PAUSED;
                    notifyAudioEvent(PAUSED, null);
                    paused = true;
                    if (remoteControlRefreshEnabled) {
                        updateRemoteControlPlayerState(PAUSED);
                    }
                } else {
                    mediaPlayer2.start();
                    // Restarts the progress loop, which stopped posting while the player was
                    // paused.
                    updateProgress();
                    if (listener != null) {
                        listener.setState(PLAYING);
                    }
                    state = PLAYING;
                    notifyAudioEvent(PLAYING, null);
                    paused = false;
                    if (remoteControlRefreshEnabled) {
                        updateRemoteControlPlayerState(PLAYING);
                    }
                }
            }
            // Rebuilt so the notification reflects the new paused flag. It is skipped in
            // minimal-notification mode.
            if (!minimalNotifications && notify != null) {
                OnDemandItem item = playlist.get(currentPlaylistIdx);
                notify.createNotification(12345678, notificationIcon,
                        notificationBitmap, context.getString(StringResources.notification_buffering),
                        item.title, item.description, isPlaying(), paused);
            }

        }
    }

    @Override
    public void seekTo(int timeMs) {
        super.seekTo(timeMs);
        // With no player yet, only the superclass sees the seek request.
        if (mediaPlayer2 != null) {
            mediaPlayer2.seekTo(timeMs);
        }
    }

    /**
     * Start streaming the current playlist item
     */
    @Override
    public void startStreaming() {

        // A null playlist or an out-of-range index leaves everything unchanged.
        if (playlist != null && currentPlaylistIdx >= 0 && currentPlaylistIdx < playlist.size()) {
            OnDemandItem item = playlist.get(currentPlaylistIdx);
            updateRemoteControlClientCompat(item.title, item.description, remoteArtwork);
            super.startStreaming();
            paused = false;
            if (mediaPlayer2 != null) {
                // The old player is released here, but mediaPlayer2 still refers to it until it is
                // reassigned below.
                mediaPlayer2.release();
            }
            if (!minimalNotifications && notify != null) {
                notify.createNotification(12345678, notificationIcon,
                        notificationBitmap, context.getString(StringResources.notification_buffering),
                        item.title, item.description, isPlaying(), paused);
            }

            // The listeners are attached before the data source is set, so prepare, error and
            // completion callbacks all reach this binder.
            MediaPlayer player2 = new MediaPlayer();
            player2.setOnErrorListener(new NativeStreamErrorListener(this));
            player2.setOnInfoListener(new NativeStreamInfoListener(this));
            player2.setOnBufferingUpdateListener(new BufferingUpdateListener(this));
            player2.setOnPreparedListener(new OnDemandPreparedListener2(this));
            player2.setOnCompletionListener(new OnDemandCompletionListener(this));

            mediaPlayer2 = player2;

            try {
                if (listener != null) {
                    listener.setState(BUFFERING);
                    listener.setPlaylistIdx(currentPlaylistIdx);
                    // The state field is updated only when a listener exists, but the BUFFERING
                    // event is sent either way.
                    state = BUFFERING;
                }
                notifyAudioEvent(BUFFERING, null);
                if (preRollUrl != null) {
                    startPreRoll();
                    // Returning here leaves the new player without a data source and takes no
                    // locks.
                    if (stopStreamDuringPreRoll) {
                        return;
                    }
                }
                // Uses the high-quality URL on Wi-Fi or LAN and the low-quality URL otherwise.
                String streamUrl = (AppUtils.isNetworkWiFiOrLan(service) ? item.hqUrl : item.lqUrl);
                mediaPlayer2.setDataSource(streamUrl);
                // Returns at once; playback begins in OnDemandPreparedListener2.onPrepared.
                mediaPlayer2.prepareAsync();

                setWakeLocksHeld(true);

            } catch (Exception ex) {
                ex.printStackTrace();
                // A failure while setting the source or preparing tears everything down through
                // stopStreaming.
                stopStreaming();
            }

        }
    }

    @Override
    public void stopStreaming() {

        try {
            // unregisterReceiver throws when the receiver is not registered. The exception is
            // swallowed, so stopping works either way.
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception e) {
        }

        if (remoteControlRefreshEnabled) {
            updateRemoteControlPlayerState(STOPPED);
        }

        setWakeLocksHeld(false);
        paused = false;
        keepAlive = false;
        if (mediaPlayer2 != null) {
            try {
                if (listener != null) {
                    listener.setState(STOPPED);
                    state = STOPPED;
                }
                notifyAudioEvent(STOPPED, null);
                // stop is called only while the player is playing, but the player is released in
                // every case.
                if (mediaPlayer2.isPlaying()) {
                    mediaPlayer2.stop();
                }
                mediaPlayer2.release();
            } catch (IllegalStateException e) {
                // An IllegalStateException from isPlaying or stop still leads to the player being
                // released.
                mediaPlayer2.release();
            } catch (Exception ignored) {
            }
            // Nulled so isPlaying reports false and later calls skip the player.
            mediaPlayer2 = null;
        }
    }

    /**
     * Un-mute the audio
     */
    @Override
    public void unMute() {
        if (mediaPlayer2 != null) {
            // Restores full volume on both channels. Mute and unMute change only this player's
            // volume, not the system stream.
            mediaPlayer2.setVolume(1, 1);
        }
    }
}
