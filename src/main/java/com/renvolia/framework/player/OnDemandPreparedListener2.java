/*
 * Runs when an on-demand MediaPlayer finishes asynchronous preparation. It marks the binder alive,
 * starts playback and applies any pending seek. It then reports PLAYING, starts the binder's
 * progress loop and refreshes notification 12345678 with the playing text for the current item.
 */
package com.renvolia.framework.player;

import static com.renvolia.framework.player.StreamingApplication.PlayerState.PLAYING;

import android.media.MediaPlayer;

import app.strings.StringResources;

public class OnDemandPreparedListener2 implements MediaPlayer.OnPreparedListener {
    public final OnDemandPlayerBinder binder;

    public OnDemandPreparedListener2(OnDemandPlayerBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first so getDuration and getPosition read from the player from here on.
        binder.keepAlive = true;
        mp.start();
        // requestedIdx holds a pending seek position in milliseconds, with -1 meaning none. It is
        // cleared after use so it is applied only once.
        if (binder.requestedIdx != -1) {
            mp.seekTo(binder.requestedIdx);
            binder.requestedIdx = -1;
        }
        if (binder.listener != null) {
            binder.listener.setState(PLAYING);
            binder.state = PLAYING;
        }
        binder.notifyAudioEvent(PLAYING, null);
        // Starts the once-per-second loop; it runs because the player has just been started above.
        OnDemandPlayerBinder.refreshProgress(binder);

        if (binder.notify != null && binder.playlist != null && binder.currentPlaylistIdx < binder.playlist.size()) {
            OnDemandItem playlistItem = binder.playlist.get(binder.currentPlaylistIdx);
            if (playlistItem != null) {
                // In minimal mode startStreaming created no notification, so one is created here;
                // otherwise the existing one is updated. #STREAM# is replaced with the item title.
                if (binder.minimalNotifications) {
                    binder.notify.createNotification(12345678, binder.notificationIcon, binder.notificationBitmap, binder.context.getString(StringResources.notification_playing).replace("#STREAM#", (playlistItem.title)), playlistItem.title, playlistItem.description, binder.isPlaying(), binder.paused);
                } else {
                    binder.notify.updateNotification(12345678, binder.notificationIcon, binder.notificationBitmap, binder.context.getString(StringResources.notification_playing).replace("#STREAM#", (playlistItem.title)), playlistItem.title, playlistItem.description, binder.isPlaying(), binder.paused);
                }
            }

        }
    }
}
