/*
 * Plays a live audio stream through ExoPlayer while keeping the binder's play modes, listener
 * states, audio events and notifications in step with it. startStreaming builds a fresh player
 * from the buffer settings and registers this object as its listener. ExoPlayer's callbacks then
 * move playMode between BUFFERING, PLAYING and ERROR, and reconnect when the stream ends or fails.
 * ICY titles from the stream are queued as metadata entries and shown after a delay equal to the
 * time spent buffering. stopStreaming and clean undo this in order: pending metadata, then the
 * player, then the notification, listener and wake locks.
 */
package com.renvolia.framework.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.util.Date;

import app.streaming.MetadataEntry;

/**
 * Plays the live stream with ExoPlayer (when StreamingService uses AudioLibrary.EXO). It keeps
 * the states and events of NativeStreamingBinder, can pause and resume, and takes the stream's
 * metadata from ExoPlayer's ICY support instead of a proxy.
 */
public class ExoStreamPlayer extends StreamingServiceBinder implements Player.Listener {

    public final Context appContext;
    public SimpleExoPlayer player;
    /**
     * These four buffer sizes are read only when startStreaming builds a player, so a change made
     * through initBuffer applies from the next start, not to a player already running.
     */
    public int minBufferMs = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS;
    public int maxBufferMs = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS;
    public int bufferForPlaybackMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS;
    public int bufferForPlaybackAfterRebufferMs = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

    public ExoStreamPlayer(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The two long values are narrowed to int because
     * DefaultLoadControl.Builder.setBufferDurationsMs takes ints.
     */
    public void initBuffer(int minBufferMs, int maxBufferMs, long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = (int) bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = (int) bufferForPlaybackAfterRebufferMs;
    }

    @Override
    public void startStreaming() {
        startStreaming(true);
    }

    @Override
    public void startStreaming(boolean showNotification) {
        // Any previous player is released first, so calling this again to restart or reconnect
        // never leaves two players feeding audio.
        releasePlayer();
        paused = false;
        playbackStarted = false;
        // The main URL is used when there is no fallback or useMainUrl is set; for example, with a
        // fallback present and useMainUrl false, the fallback URL is played.
        String streamUrl = (fallbackMediaUrl == null || useMainUrl) ? mediaUrl : fallbackMediaUrl;
        String resolved = resolveStreamUrl(streamUrl, streamIndex, true);
        // A null from resolveStreamUrl falls back to the unresolved URL, so the player always gets
        // the chosen address.
        if (resolved == null) {
            resolved = streamUrl;
        }
        player = new SimpleExoPlayer.Builder(appContext)
                .setLoadControl(new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs)
                        .build())
                .build();
        player.addListener(this);
        player.setMediaItem(MediaItem.fromUri(Uri.parse(resolved)));
        player.prepare();
        player.setPlayWhenReady(true);
        playMode = PlayMode.BUFFERING;
        // bufferTime restarts at 0 and lastPosition is stamped now, so the first STATE_READY adds
        // the initial connection time as the first buffering period.
        bufferTime = 0;
        lastPosition = new Date().getTime();
        // The connecting notification is skipped when the caller asks for none or minimal
        // notifications are set; a null context gives a null title.
        if (showNotification && notifier != null && !minimalNotifications) {
            notifier.createNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork,
                    context == null ? null : context.getString(app.strings.StringResources.notification_connecting),
                    notificationLine1, notificationLine2, isPlaying(), false);
        }
        if (listener != null) {
            listener.setState(StreamingApplication.PlayerState.BUFFERING);
        }
        fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
        if (preRollUrl != null) {
            startPreRoll();
        }
        setWakeLocksHeld(true);
    }

    @Override
    public void stopStreaming() {
        if (metadataQueue != null) {
            metadataQueue.clear();
        }
        // Pending title updates are dropped along with the queue, so a title cannot appear after
        // the stream has stopped.
        handler.removeCallbacks(updateMetadataTask);
        releasePlayer();
        playMode = PlayMode.IDLE;
        paused = false;
        if (useNewNotificationBehaviour) {
            refreshRemoteControls();
        } else {
            hideNotification();
        }
        if (listener != null) {
            listener.setState(StreamingApplication.PlayerState.STOPPED);
        }
        fireAudioEvent(StreamingApplication.PlayerState.STOPPED);
        setWakeLocksHeld(false);
        // The superclass stop runs only while a context is set.
        if (context != null) {
            super.stopStreaming();
        }
    }

    public boolean isStreamingPaused() {
        return paused;
    }

    @Override
    public void pauseResumeStreaming() {
        // Without a player (never started, or already stopped) the call does nothing and the
        // paused flag is not toggled.
        if (player == null) {
            return;
        }
        paused = !paused;
        // Only playWhenReady changes, so the player and its buffer stay in place while paused.
        player.setPlayWhenReady(!paused);
        StreamingApplication.PlayerState state = paused ? StreamingApplication.PlayerState.PAUSED : StreamingApplication.PlayerState.PLAYING;
        if (listener != null) {
            listener.setState(state);
        }
        fireAudioEvent(state);
        if (notifier != null) {
            notifier.updateNotification(NOTIFICATION_ID, notificationSmallIcon, notificationArtwork, null,
                    notificationLine1, notificationLine2, isPlaying(), paused);
        }
    }

    @Override
    public boolean isPlaying() {
        // True in every mode except IDLE, so buffering, paused and ERROR all count as playing
        // here; isPlayingOnly below is true only while ExoPlayer is actually producing sound.
        return player != null && playMode != PlayMode.IDLE;
    }

    @Override
    public boolean isPlayingOnly() {
        return player != null && player.isPlaying();
    }

    @Override
    public void clean() {
        // Stopping comes first so the listener and audio listeners still receive STOPPED before
        // the notification is cancelled and the listeners are cleared.
        stopStreaming();
        if (notifier != null) {
            notifier.cancel(NOTIFICATION_ID);
        }
        clearAudioEventListeners();
        if (service != null) {
            service.stopSelf();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            // The listener is removed before release so that no callbacks from the old player
            // reach this object.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            playMode = PlayMode.BUFFERING;
            lastPosition = new Date().getTime();
            if (listener != null) {
                listener.setState(StreamingApplication.PlayerState.BUFFERING);
            }
            fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);
        } else if (state == Player.STATE_READY) {
            playMode = PlayMode.PLAYING;
            // Each buffering period is added: an initial 1200 ms wait followed later by an 800 ms
            // rebuffer gives a bufferTime of 2000.
            bufferTime += new Date().getTime() - lastPosition;
            retryCount = 0;
            if (listener != null) {
                // A stream that finishes buffering while paused reports PAUSED, not PLAYING.
                listener.setState(paused ? StreamingApplication.PlayerState.PAUSED : StreamingApplication.PlayerState.PLAYING);
            }
            fireAudioEvent(paused ? StreamingApplication.PlayerState.PAUSED : StreamingApplication.PlayerState.PLAYING);
            remoteControlNeedsUpdate = true;
            refreshRemoteControls();
        } else if (state == Player.STATE_ENDED) {
            // a live stream that ends is connected again
            connectToStream();
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every playback error is handled the same way: the mode becomes ERROR and connectToStream
        // is asked to reconnect.
        playMode = PlayMode.ERROR;
        connectToStream();
    }

    @Override
    public void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof IcyInfo && ((IcyInfo) entry).title != null && listener != null) {
                // Each title is wrapped as StreamTitle='…'; with the time it arrived, so it
                // matches the ICY form the queue's entries use.
                metadataQueue.add(new MetadataEntry("StreamTitle='" + ((IcyInfo) entry).title + "';", new Date().getTime()));
                // The update is delayed by the total buffering time; with a bufferTime of 2000,
                // for example, the title task runs 2 seconds after the metadata arrives.
                handler.postDelayed(updateMetadataTask, bufferTime);
            }
        }
    }
}
