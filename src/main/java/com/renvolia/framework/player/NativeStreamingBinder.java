/*
 * Plays a network audio stream through the platform MediaPlayer, optionally routed through a local
 * StreamProxy that reports in-stream metadata. startStreaming releases any earlier player, builds
 * a new one wired to the info, buffering, prepared, error and completion listeners, and sets its
 * source on a background download thread; the prepared listener then starts playback. Metadata
 * strings from the proxy arrive through update, are queued with a timestamp and shown after a
 * delay equal to the measured buffer time. stopStreaming clears pending metadata and the retry
 * timer, detaches the download thread and releases the player, so start and stop calls are
 * expected to alternate.
 */
package com.renvolia.framework.player;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import androidx.appcompat.widget.c_2;

import app.media.Logger;
import app.streaming.MetadataEntry;
import app.playback.PlayerBufferingListener;
import app.playback.PlayerErrorListener2;
import app.playback.StreamCompletionListener;
import app.playback.StreamProxy;
import app.strings.StringResources;
import app.util.IndexedHelpers;

public class NativeStreamingBinder extends StreamingServiceBinder implements Observer {

    /**
     * Current metadata proxy, replaced on each metadata-enabled download; update ignores
     * notifications from any other Observable.
     */
    public StreamProxy proxy;

    /**
     * Tears playback down: stopStreaming runs only when a player exists, then the fixed
     * notification is cancelled and the hosting service is stopped.
     */
    @Override
    public void clean() {
        if (mediaPlayer != null) {
            stopStreaming();
        }
        if (notifier != null) {
            notifier.cancel(12345678);
        }
        if (service != null) {
            service.stopSelf();
        }
    }

    /**
     * Points the given player at url and starts asynchronous preparation, and
     * PlayerPreparedListener starts playback once it is ready. Custom HTTP headers need the
     * Context and Uri overload, so the plain string overload is used only when httpHeaders is
     * null.
     */
    @SuppressLint("NewApi")
    public void downloadAudio(MediaPlayer mediaPlayer, String url) throws IOException, URISyntaxException, UnknownHostException {
        try {
            if (httpHeaders == null) {
                mediaPlayer.setDataSource(url);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(url), httpHeaders);
            }
        } catch (IllegalStateException e) {
            // setDataSource throws IllegalStateException when the player is not idle; reset
            // returns it to idle and the source is set once more, and a second failure propagates
            // to the caller.
            mediaPlayer.reset();
            if (httpHeaders == null) {
                mediaPlayer.setDataSource(url);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(url), httpHeaders);
            }
        }
        mediaPlayer.prepareAsync();

        notifier.updateNotification(12345678,
                notificationSmallIcon,
                notificationArtwork,
                context.getString(StringResources.notification_buffering),
                notificationLine1,
                notificationLine2,
                isPlaying(), false);

        // bufferTime restarts at zero and lastPosition marks when preparing began, so onPrepared
        // can take bufferTime as the time elapsed since this point.
        bufferTime = 0;

        lastPosition = new Date().getTime();
    }

    @Override
    public boolean isPlaying() {
        // False while no player exists, as after stopStreaming nulls the field.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Works like downloadAudio, but the player reads from a fresh local StreamProxy, which pulls
     * metadata out of the stream and passes it to update.
     */
    @SuppressLint("NewApi")
    public void downloadAudioWithMetaData(MediaPlayer mediaPlayer, String url)
            throws IOException, URISyntaxException, UnknownHostException,
            NumberFormatException {

        // The earlier proxy is stopped and loses its observers first, so metadata from a previous
        // stream cannot reach update.
        if (proxy != null) {
            proxy.stop();
            proxy.deleteObservers();
            proxy = null;
        }

        proxy = new StreamProxy();
        proxy.init();
        proxy.setUserAgent(userAgent);
        proxy.start();
        proxy.addObserver(this);

        String proxyUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), url);

        // This early notification is skipped in minimal mode, but the one after prepareAsync is
        // shown either way.
        if (!minimalNotifications) {
            notifier.updateNotification(12345678,
                    notificationSmallIcon,
                    notificationArtwork,
                    context.getString(StringResources.notification_buffering),
                    notificationLine1,
                    notificationLine2,
                    isPlaying(), false);
        }

        try {
            if (httpHeaders == null) {
                mediaPlayer.setDataSource(proxyUrl);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(proxyUrl), httpHeaders);
            }
        } catch (IllegalStateException e) {
            mediaPlayer.reset();
            if (httpHeaders == null) {
                mediaPlayer.setDataSource(proxyUrl);
            } else {
                mediaPlayer.setDataSource(context, Uri.parse(proxyUrl), httpHeaders);
            }
        }
        mediaPlayer.prepareAsync();

        notifier.updateNotification(12345678,
                notificationSmallIcon,
                notificationArtwork,
                context.getString(StringResources.notification_buffering),
                notificationLine1,
                notificationLine2,
                isPlaying(), false);

        bufferTime = 0;

        lastPosition = new Date().getTime();
    }

    @Override
    public void setStreamParams(String streamParams) {
        this.streamParams = streamParams;
    }

    @Override
    public void startStreaming() {
        // Reuses the metadata choice stored by the last call.
        startStreaming(parseShoutcastMetaData);
    }

    /**
     * Does nothing while a download thread is set; only stopStreaming clears playbackThread, so a
     * second call before it is ignored.
     */
    @Override
    public void startStreaming(boolean parseShoutcastMeta) {
        if (playbackThread != null)
            return;

        // The fallback URL is chosen only when one exists and useMainUrl is false; otherwise
        // mediaUrl is played.
        String streamUrl = (fallbackMediaUrl == null || useMainUrl) ? mediaUrl : fallbackMediaUrl;

        this.parseShoutcastMetaData = parseShoutcastMeta;
        playbackStarted = false;

        // Stop the old sound
        if (mediaPlayer != null) {
            // The old player is reset and released on a throwaway thread so these calls stay off
            // the caller's thread; release still runs when reset throws.
            final MediaPlayer oldPlayer = mediaPlayer;
            new Thread() {
                public void run() {
                    try {
                        oldPlayer.reset();
                    } catch (Exception ex) {
                        IndexedHelpers.logErrorMessage(ex, c_2.k("Exception: "));
                    }
                    oldPlayer.release();
                }
            }.start();
        }

        notifier.createNotification(
                12345678,
                notificationSmallIcon,
                notificationArtwork,
                context.getString(StringResources.notification_connecting),
                notificationLine1,
                notificationLine2,
                isPlaying(), false
        );

        // Set mediaplayer
        final MediaPlayer mp = new MediaPlayer();
        // Each listener holds this binder and acts on its fields, so every player callback reports
        // back here.
        mp.setOnErrorListener(new PlayerErrorListener2(this));
        mp.setOnInfoListener(new PlayerInfoListener(this));
        mp.setOnBufferingUpdateListener(new PlayerBufferingListener(this));
        mp.setOnPreparedListener(new PlayerPreparedListener(this));
        mp.setOnCompletionListener(new StreamCompletionListener(this));

        mediaPlayer = mp;
        final String streamUrlFinal = streamUrl;
        final Runnable dl = new Runnable() {
            public void run() {
                try {
                    // The stream goes to its own player: a pre-roll started meanwhile takes the
                    // mediaPlayer field, and the stream's source and prepare must not land on it
                    // (its prepared listener would report the pre-roll started a second time).
                    if (parseShoutcastMeta) {
                        downloadAudioWithMetaData(mp, resolveStreamUrl(streamUrlFinal, streamIndex, true));
                    } else {
                        downloadAudio(mp, resolveStreamUrl(streamUrlFinal, streamIndex, true));
                    }
                } catch (Exception e) {
                    Logger.e(e.getClass().getName() + ": " + e.getMessage());
                    e.printStackTrace();
                    // Any failure while setting up the source falls through to connectToStream,
                    // unless stopStreaming has ended this download meanwhile.
                    if (playbackThread == Thread.currentThread()) connectToStream();
                }
            }
        };

        // Its identity is what lets the catch above tell whether stopStreaming has superseded this
        // download.
        playbackThread = new Thread(dl);
        playbackThread.start();

        if (listener != null) {
            listener.setState(StreamingApplication.PlayerState.BUFFERING);
        }

        fireAudioEvent(StreamingApplication.PlayerState.BUFFERING);

        if (preRollUrl != null) {
            startPreRoll();
        }

        // The retry timer armed here is cancelled by the prepared or buffering-end listeners once
        // audio flows, or by stopStreaming.
        scheduleRetry();

        // Wake locks stay held until stopStreaming releases them.
        setWakeLocksHeld(true);
    }

    @Override
    public void stopStreaming() {

        // Queued metadata and the pending display task are dropped so titles from the stopped
        // stream do not appear later.
        metadataQueue.clear();

        handler.removeCallbacks(updateMetadataTask);
        // The retry timer that startStreaming scheduled goes too: it would reconnect the stopped
        // stream when it fires.
        cancelRetryTimer();

        // Clearing the field makes the download thread's catch skip connectToStream and lets
        // startStreaming run again.
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }

        // The field is nulled at once so isPlaying reports false right away, while reset and
        // release finish on their own thread.
        if (mediaPlayer != null) {
            final MediaPlayer oldPlayer = mediaPlayer;
            new Thread() {
                public void run() {
                    oldPlayer.reset();
                    oldPlayer.release();
                }
            }.start();
            mediaPlayer = null;
        }

        // With the new behaviour the remote controls are refreshed and the notification is left in
        // place; otherwise it is hidden.
        if (useNewNotificationBehaviour) {
            refreshRemoteControls();
        } else {
            hideNotification();
        }

        if (listener != null)
            listener.setState(StreamingApplication.PlayerState.STOPPED);

        fireAudioEvent(StreamingApplication.PlayerState.STOPPED);

        setWakeLocksHeld(false);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only String notifications from the current proxy count, and only while a listener is
        // attached; anything else is dropped.
        if ((o == proxy) && (arg.getClass() == String.class)
                && (listener != null)) {

            metadataQueue.add(new MetadataEntry(((String) arg), new Date().getTime()));

            // The display task is delayed by bufferTime so the title shows when the buffered audio
            // carrying it is heard: with bufferTime 3000 it runs 3 s later. While not playing
            // nothing is posted here and the entry stays queued.
            if (isPlayingOnly()) {
                handler.postDelayed(updateMetadataTask, bufferTime);
            }
        }
    }

    @Override
    public boolean isPlayingOnly() {
        return isPlaying();
    }
}
