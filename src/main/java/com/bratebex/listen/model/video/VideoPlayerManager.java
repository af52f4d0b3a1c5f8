package com.bratebex.listen.model.video;

import android.content.Context;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Plays a queue of video items in the given player view and tells its listener when the queue
 * position changes, when playback starts or stops, and when a track of the item can't be played.
 */
public class VideoPlayerManager implements Player.Listener {

    public interface Listener {
        void onQueuePositionChanged(int previousIndex, int newIndex);
        void onUnsupportedTrack(int trackType);
        void onVideoPlay();
        void onVideoStop();
    }

    private final PlayerView playerView;
    private final PlayerControlView playerControls;
    private final Listener listener;
    private final CastContext castContext;
    private final DefaultTrackSelector trackSelector;
    private final SimpleExoPlayer exoPlayer;
    /**
     * C.INDEX_UNSET until the first change is reported. An empty queue maps back to it.
     */
    private int currentItemIndex = C.INDEX_UNSET;
    /**
     * Compared by identity, so the same track group array is never checked twice.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    public VideoPlayerManager(Context context, PlayerView playerView, PlayerControlView playerControls, Listener listener, CastContext castContext) {
        this.playerView = playerView;
        this.playerControls = playerControls;
        this.listener = listener;
        this.castContext = castContext;
        // Kept so that onTracksChanged can read the mapped track info.
        trackSelector = new DefaultTrackSelector(context);
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        exoPlayer.addListener(this);
        playerView.setPlayer(exoPlayer);
        playerControls.setPlayer(exoPlayer);
    }

    public void addItem(MediaItem item) {
        exoPlayer.addMediaItem(item);
    }

    public void selectQueueItem(int itemIndex) {
        // C.TIME_UNSET seeks to the item's default start position.
        exoPlayer.seekTo(itemIndex, C.TIME_UNSET);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        // The listener hears the change here. A later discontinuity finds the same index and
        // reports nothing.
        updateCurrentItemIndex();
    }

    public void release() {
        // Detached before release, so neither this listener nor the views keep using the released
        // player.
        exoPlayer.removeListener(this);
        playerView.setPlayer(null);
        playerControls.setPlayer(null);
        exoPlayer.release();
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        updateCurrentItemIndex();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // ExoPlayer's isPlaying is false while buffering, so a buffering pause is reported as a
        // stop.
        if (isPlaying) {
            listener.onVideoPlay();
        } else {
            listener.onVideoStop();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Only a new array is handled; the same one arriving again returns at once.
        if (trackGroups == lastSeenTrackGroupArray) {
            return;
        }
        lastSeenTrackGroupArray = trackGroups;
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // With no mapping yet there is nothing to report. The array is still recorded as seen.
        if (info == null) {
            return;
        }
        // Video and audio are checked separately, so one change can report both.
        if (info.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            listener.onUnsupportedTrack(C.TRACK_TYPE_VIDEO);
        }
        if (info.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            listener.onUnsupportedTrack(C.TRACK_TYPE_AUDIO);
        }
    }

    private void updateCurrentItemIndex() {
        // An empty queue reports C.INDEX_UNSET, whatever the player's window index.
        int newIndex = exoPlayer.getMediaItemCount() == 0 ? C.INDEX_UNSET : exoPlayer.getCurrentWindowIndex();
        if (newIndex != currentItemIndex) {
            int previousIndex = currentItemIndex;
            currentItemIndex = newIndex;
            // previousIndex is C.INDEX_UNSET on the first change.
            listener.onQueuePositionChanged(previousIndex, newIndex);
        }
    }
}
