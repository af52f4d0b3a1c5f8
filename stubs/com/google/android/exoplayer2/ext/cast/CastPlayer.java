// Stand-in for ExoPlayer's cast extension player (extension-cast is not served; a Chromecast
// device is not rebuilt). It keeps the media items, position and play state it is given, but no
// cast session ever becomes available, so it stays idle and plays nothing.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.device.DeviceInfo;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class CastPlayer extends BasePlayer {

    public final CastContext castContext;
    public final List<MediaItem> mediaItems = new ArrayList<>();
    public final CopyOnWriteArraySet<EventListener> eventListeners = new CopyOnWriteArraySet<>();
    public final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    public TrackGroupArray currentTrackGroups = TrackGroupArray.EMPTY;
    public TrackSelectionArray currentTrackSelection = new TrackSelectionArray(new TrackSelection[0]);
    public SessionAvailabilityListener sessionAvailabilityListener;
    public boolean playWhenReady;
    public int repeatMode = REPEAT_MODE_OFF;
    public int windowIndex;
    public long positionMs;
    public PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;

    public CastPlayer(CastContext castContext) {
        this.castContext = castContext;
    }

    /**
     * Only stored: nothing here ever calls the listener, while ExoPlayer's CastPlayer tells it
     * when a cast session starts or ends.
     */
    public void setSessionAvailabilityListener(SessionAvailabilityListener listener) {
        this.sessionAvailabilityListener = listener;
    }

    /**
     * Always false, so callers never switch playback to this player; ExoPlayer's CastPlayer
     * returns true while a cast session is connected.
     */
    public boolean isCastSessionAvailable() {
        return false;
    }

    @Override public Commands getAvailableCommands() { return new Commands.Builder().addAll(COMMAND_PLAY_PAUSE, COMMAND_PREPARE_STOP, COMMAND_SEEK_TO_DEFAULT_POSITION).build(); }
    @Override public Looper getApplicationLooper() { return Looper.getMainLooper(); }
    @Override public void addListener(EventListener listener) { eventListeners.add(listener); }
    @Override public void addListener(Listener listener) { listeners.add(listener); }
    @Override public void removeListener(EventListener listener) { eventListeners.remove(listener); }
    @Override public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override
    public void setMediaItems(List<MediaItem> items, boolean resetPosition) {
        // Always starts at window 0 here, even when resetPosition is false; ExoPlayer keeps the
        // current window and position in that case.
        setMediaItems(items, 0, resetPosition ? 0 : positionMs);
    }

    @Override
    public void setMediaItems(List<MediaItem> items, int startWindowIndex, long startPositionMs) {
        mediaItems.clear();
        mediaItems.addAll(items);
        windowIndex = startWindowIndex;
        positionMs = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
    }

    @Override public void addMediaItems(int index, List<MediaItem> items) { mediaItems.addAll(Math.min(index, mediaItems.size()), items); }

    @Override
    public void moveMediaItems(int fromIndex, int toIndex, int newIndex) {
        List<MediaItem> moved = new ArrayList<>(mediaItems.subList(fromIndex, toIndex));
        mediaItems.subList(fromIndex, toIndex).clear();
        mediaItems.addAll(Math.min(newIndex, mediaItems.size()), moved);
    }

    @Override public void removeMediaItems(int fromIndex, int toIndex) { mediaItems.subList(fromIndex, Math.min(toIndex, mediaItems.size())).clear(); }
    @Override public void prepare() { }
    /**
     * Stays STATE_IDLE even after prepare() and setPlayWhenReady(true); ExoPlayer's CastPlayer
     * reports the remote player's state.
     */
    @Override public int getPlaybackState() { return STATE_IDLE; }
    @Override public int getPlaybackSuppressionReason() { return PLAYBACK_SUPPRESSION_REASON_NONE; }
    @Override public ExoPlaybackException getPlayerError() { return null; }
    @Override public void setPlayWhenReady(boolean playWhenReady) { this.playWhenReady = playWhenReady; }
    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }
    @Override public int getRepeatMode() { return repeatMode; }
    @Override public void setShuffleModeEnabled(boolean shuffleModeEnabled) { }
    @Override public boolean getShuffleModeEnabled() { return false; }
    @Override public boolean isLoading() { return false; }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
    }

    @Override public void setPlaybackParameters(PlaybackParameters parameters) { playbackParameters = parameters; }
    @Override public PlaybackParameters getPlaybackParameters() { return playbackParameters; }

    @Override
    public void stop(boolean reset) {
        playWhenReady = false;
        if (reset) {
            mediaItems.clear();
            positionMs = 0;
        }
    }

    @Override public void release() { eventListeners.clear(); listeners.clear(); }
    @Override public TrackGroupArray getCurrentTrackGroups() { return currentTrackGroups; }
    @Override public TrackSelectionArray getCurrentTrackSelections() { return currentTrackSelection; }
    @Override public List<Metadata> getCurrentStaticMetadata() { return Collections.emptyList(); }
    @Override public MediaMetadata getMediaMetadata() { return MediaMetadata.EMPTY; }
    @Override public Timeline getCurrentTimeline() { return Timeline.EMPTY; }
    @Override public int getCurrentPeriodIndex() { return 0; }
    @Override public int getCurrentWindowIndex() { return windowIndex; }
    @Override public long getDuration() { return C.TIME_UNSET; }
    @Override public long getCurrentPosition() { return positionMs; }
    @Override public long getBufferedPosition() { return positionMs; }
    @Override public long getTotalBufferedDuration() { return 0; }
    @Override public boolean isPlayingAd() { return false; }
    @Override public int getCurrentAdGroupIndex() { return C.INDEX_UNSET; }
    @Override public int getCurrentAdIndexInAdGroup() { return C.INDEX_UNSET; }
    @Override public long getContentPosition() { return positionMs; }
    @Override public long getContentBufferedPosition() { return positionMs; }
    @Override public AudioAttributes getAudioAttributes() { return AudioAttributes.DEFAULT; }
    @Override public void setVolume(float volume) { }
    @Override public float getVolume() { return 1f; }
    @Override public void clearVideoSurface() { }
    @Override public void clearVideoSurface(Surface surface) { }
    @Override public void setVideoSurface(Surface surface) { }
    @Override public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) { }
    @Override public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) { }
    @Override public void setVideoSurfaceView(SurfaceView surfaceView) { }
    @Override public void clearVideoSurfaceView(SurfaceView surfaceView) { }
    @Override public void setVideoTextureView(TextureView textureView) { }
    @Override public void clearVideoTextureView(TextureView textureView) { }
    @Override public VideoSize getVideoSize() { return VideoSize.UNKNOWN; }
    @Override public List<Cue> getCurrentCues() { return Collections.emptyList(); }
    @Override public DeviceInfo getDeviceInfo() { return DeviceInfo.UNKNOWN; }
    @Override public int getDeviceVolume() { return 0; }
    @Override public boolean isDeviceMuted() { return false; }
    @Override public void setDeviceVolume(int volume) { }
    @Override public void increaseDeviceVolume() { }
    @Override public void decreaseDeviceVolume() { }
    @Override public void setDeviceMuted(boolean muted) { }
}
