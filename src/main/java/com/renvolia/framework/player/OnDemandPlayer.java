/*
 * Plays playlist items on demand through ExoPlayer, on top of OnDemandServiceBinder, whose
 * playlist, index, listener, notification and lock fields it reads and writes. startStreaming
 * takes the current item and either swaps in a preloaded gapless player or starts a worker thread.
 * The decorated URL then reaches onOnDemandUrlDecorated, which picks an HLS or progressive media
 * source from the mime type and the URL scheme and posts it to the main thread. Pause, resume,
 * seek, speed, mute and release are not done inline: each posts a task with a numeric code to
 * mainHandler. The two ExoPlayer listeners map player states back onto the shared playing, paused,
 * stopping, keepAlive and state fields, and the ended state moves on to the next playlist index.
 */
package com.renvolia.framework.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.util.ArrayList;
import java.util.Date;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import dispatch.DispatchTask;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import pk.AppUtils;
import notification.SeekTask;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import playback.ContentDataSource;
import app.playback.OkHttpSourceFactory;
import app.playback.MediaSourceUpdateCallback;
import app.playback.PlaybackSpeedTask;
import app.playback.PlayerActionTask;
import app.playback.PlayerProgressTask;
import app.playback.PlayerReleaseTask;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import source.PlayerSwapTask;
import app.streaming.MetadataEntry;
import app.strings.StringResources;
import app.database.work.DeferredActionTask;
import app.database.work.MultiActionTask;

import okhttp3.Protocol;

/**
 * The metadata and timeline overrides below are empty. The state handling lives in the
 * primaryListener and readyListener fields near the end.
 */
public class OnDemandPlayer extends OnDemandServiceBinder implements
        MetadataOutput, Player.EventListener, AnalyticsListener {

    // stream interceptor
    public static ArrayList<Interceptor> streamInterceptors = new ArrayList<>();
    /**
     * Static, so setting it through setMediaSourceUpdateCallback replaces the callback for every
     * instance.
     */
    public static MediaSourceUpdateCallback mediaSourceUpdateCallback;

    /**
     * Bound to the main looper, so every posted task runs on the main thread in the order it was
     * posted.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The constructor does no player setup itself. It posts a DispatchTask carrying the service
     * and code 7, so that work runs on the main thread after construction returns.
     */
    public OnDemandPlayer(OnDemandService service){
        mainHandler.post(new DispatchTask(this,service,7));
    }

    // restrict the client to HTTP/1.1
    public final DataSource.Factory createHttpDataSourceFactory() {
        ArrayList<Protocol> protocolArrayList = new ArrayList<>();

        protocolArrayList.add(Protocol.HTTP_1_1);

        OkHttpClient newLogger = logger.newBuilder()
                .protocols( protocolArrayList)
                .build();

        return new OkHttpSourceFactory(newLogger, getUserAgent(), null);
    }

    /**
     * Opens one FileDataSource for the parsed path right away and returns a factory that hands
     * back that same instance on each createDataSource call. An open failure is only printed, and
     * the factory is returned anyway.
     */
    public final DataSource.Factory createFileDataSourceFactory(final String filePath){
        final DataSpec req = new DataSpec(Uri.parse(filePath));
        final FileDataSource fileDataSource =  new FileDataSource();
        try {
            fileDataSource.open(req);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
    }
    /**
     * Builds one ContentDataSource from the context and a DataSpec for the path. The returned
     * factory returns that single instance each time rather than making a new one.
     */
    public final DataSource.Factory createContentDataSourceFactory(final String filePath){
        final DataSpec req = new DataSpec(Uri.parse(filePath));
        final ContentDataSource contentDataSource =  new ContentDataSource(context,req);
        return new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return contentDataSource;
            }
        };
    }

    /**
     * The active player. startStreaming can replace it with gaplessPlayer, and seekTo,
     * setPlaybackSpeed, mute, unMute, pauseResumeStreaming and stopStreaming check it for null
     * before posting work.
     */
    public SimpleExoPlayer exoPlayer;
    public com.google.android.exoplayer2.audio.AudioSink audioSink;

    /**
     * The second player, consulted only when gaplessEnabled is true. startStreaming swaps it in
     * only after playerReady has been set.
     */
    public SimpleExoPlayer gaplessPlayer;
    public com.google.android.exoplayer2.audio.AudioSink gaplessAudioSink;

    /**
     * Set true only when readyListener sees state 3. It is cleared by previous() and by a
     * readyListener error, so the gapless player must report ready again before the next swap.
     */
    public boolean playerReady = false;
    public boolean playing = false;

    /**
     * getPosition and getDuration report these only while keepAlive is true, narrowed by an int
     * cast.
     */
    public long positionMs = 0;
    public long durationMs = 0;

    public boolean gaplessEnabled  = false;
    public boolean autoPlay = true;

    /**
     * volatile so a thread's write is visible to stopStreaming, which interrupts the thread and
     * clears the field.
     */
    public volatile Thread streamingThread;
    /**
     * Set by stopStreaming and cleared by primaryListener on any state change or error. While it
     * is true, isPlaying reports false and postProgressUpdate posts nothing.
     */
    public boolean stopping = false;

    @Override
    public boolean isPlaying() {
        if (stopping)
            return false;

        return playing;
    }

    @Override
    public void startStreaming() {
        startStreaming(autoPlay);
    }

    /**
     * Returns with no effect when there is no playlist, when the index is at or past the end, or
     * when the slot holds null.
     */
    public void startStreaming(boolean autoPlay) {
        if(playlist == null || currentPlaylistIdx >= playlist.size() || playlist.get(currentPlaylistIdx) == null )
            return;


        final OnDemandItem item = playlist.get(currentPlaylistIdx);

        if( item != null ) {
            super.startStreaming();

            updateRemoteControlClientCompat(item.title, item.description, remoteArtwork);

            // Registered on each start. stopStreaming unregisters it inside a try, so an
            // unregister of a receiver that is not registered does not escape.
            context.registerReceiver(noisyReceiver, noisyFilter);

            // Cleared before the player is set up, so when primaryListener sees state 3 it reports
            // PLAYING rather than PAUSED.
            paused = false;

            // check if gapless is enabled and the player instance is ready
            if(gaplessEnabled && playerReady){

                // The outgoing player, thread and sink are captured before exoPlayer is
                // reassigned. PlayerSwapTask (code 1) then receives the old ones on the main
                // thread while the preloaded gaplessPlayer takes over.
                final SimpleExoPlayer previousPlayer = exoPlayer;
                final Thread previousThread = playbackThread;
                final com.google.android.exoplayer2.audio.AudioSink previousSink = audioSink;

                exoPlayer = gaplessPlayer;

                mainHandler.post(new PlayerSwapTask(this, previousPlayer, previousThread, previousSink, 1));
            }else {

                // Without a ready gapless player, any earlier playback thread is interrupted and
                // dropped. A new thread then runs DeferredActionTask with the item and code 4,
                // keeping that work off the calling thread.
                if (playbackThread != null) {
                    playbackThread.interrupt();
                    playbackThread = null;
                }
                Thread t = new Thread(new DeferredActionTask(this, item, 4));
                t.start();
            }
        }
    }

    // decorated URL used to setup the player source
    @Override
    public synchronized void onOnDemandUrlDecorated(String decoratedUrl) {

        // on demand item to use the mime type for the decision of using the correct data source factory
        OnDemandItem item = playlist.get(currentPlaylistIdx);

            // synchronized on this instance, so URLs decorated at the same time build and post
            // their sources one after another. The item is read at currentPlaylistIdx without a
            // bounds check, so the index must still be valid when the URL arrives.
            MediaSource mediaSource = null;

            // The same HTTP/1.1-only client as createHttpDataSourceFactory, built here for the HLS
            // branch.
            ArrayList<Protocol> protocolArrayList = new ArrayList<>();
            protocolArrayList.add(Protocol.HTTP_1_1);

            OkHttpClient client = logger.newBuilder()
                    .protocols(protocolArrayList)
                    .build();

            DataSource.Factory factory = null;

            // When AppUtils.isHLS accepts the mime type and URL, an HlsMediaSource is built over
            // the OkHttp factory; otherwise the URL prefix picks the factory. A null URL takes
            // neither branch, leaving mediaSource null, and that null is still posted below.
            if (decoratedUrl != null && AppUtils.isHLS(item.mimeType, decoratedUrl)) {
                OkHttpSourceFactory dataSourceFactory = new OkHttpSourceFactory(client, getUserAgent(), null);
                HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                mediaSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(decoratedUrl));

            } else if (decoratedUrl != null) {
                // If the URL starts with none of "http", "file" or "content", the default data
                // source factory is used.
                if (decoratedUrl.startsWith("http")) {
                    factory = createHttpDataSourceFactory();
                } else if (decoratedUrl.startsWith("file")) {
                    // The file is opened here, before the player asks for any data.
                    factory = createFileDataSourceFactory(decoratedUrl);
                } else if (decoratedUrl.startsWith("content")) {
                    factory = createContentDataSourceFactory(decoratedUrl);
                } else {
                    factory = new DefaultDataSourceFactory(context, getUserAgent());
                }

                // DefaultExtractorsFactory sniffs the container format from the stream bytes, so
                // the progressive path does not rely on the mime type.
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                ProgressiveMediaSource.Factory extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(factory, extractorsFactory);
                mediaSource = extractorMediaSourceFactory.createMediaSource(Uri.parse(decoratedUrl));
            }

            // When a pre-roll URL is set, the pre-roll starts first. If stopStreamDuringPreRoll is
            // also true, this call returns here and never posts the main media source.
            if (preRollUrl != null) {
                startPreRoll();

                if (stopStreamDuringPreRoll)
                    return;
            }

            // Hands the built source to the main thread as DispatchTask code 6.
            mainHandler.post(new DispatchTask(this, mediaSource, 6));
    }

    @Override
    public void resume() {
        super.resume();
        // PlayerActionTask code 1 runs later on the main thread. The fields below are updated
        // right away on the calling thread.
        mainHandler.post(new PlayerActionTask(this, 1));
        // state must be PLAYING before postProgressUpdate, because that method posts nothing in
        // any other state.
        state = StreamingApplication.PlayerState.PLAYING;
        postProgressUpdate();
        if(listener != null)
            listener.setState(state);

        notifyAudioEvent(state, null);

        paused = false;

        if(remoteControlRefreshEnabled)
        {
            updateRemoteControlPlayerState(state);
        }

        // Notification id 12345678 is the same id that clean, stopStreaming's error path and the
        // ended state cancel, so this replaces the notification instead of adding one. It shows
        // the buffering text.
        if(!minimalNotifications && notify!= null && playlist != null && currentPlaylistIdx < playlist.size()) {
            OnDemandItem item = playlist.get(currentPlaylistIdx);
            notify.createNotification(12345678, notificationIcon, notificationBitmap, context.getString(StringResources.notification_buffering), item.title, item.description, isPlaying(), paused);
        }

    }

    @Override
    public void pause() {
        super.pause();
        restartOnGainedAudioFocus = false;
        // PlayerProgressTask code 1. The same class is posted with code 2 for progress updates and
        // code 0 by mute.
        mainHandler.post(new PlayerProgressTask(this, 1));

        if(listener != null) {
            listener.setState(StreamingApplication.PlayerState.PAUSED);
        }

        state = StreamingApplication.PlayerState.PAUSED;

        notifyAudioEvent(state, null);

        // paused becomes true only after the listener and the audio event have been notified.
        // pauseResumeStreaming reads it to choose its branch.
        paused = true;

        if(remoteControlRefreshEnabled)
        {
            updateRemoteControlPlayerState(state);
        }

        if (!minimalNotifications && notify != null && playlist != null && currentPlaylistIdx < playlist.size()) {
            OnDemandItem item = playlist.get(currentPlaylistIdx);
            notify.createNotification(12345678, notificationIcon, notificationBitmap, context.getString(StringResources.notification_buffering), item.title, item.description, isPlaying(), paused);
        }
    }

    @Override
    public void pauseResumeStreaming() {
        // Toggles on the paused flag. For example, after startStreaming clears it, the first call
        // pauses and the second resumes. While exoPlayer is null, only the super call runs.
        super.pauseResumeStreaming();
        if(exoPlayer != null){
            if(!paused) {
                pause();
            }
            else{
                resume();
            }
        }
    }

    @Override
    public void previous() {
        // With gapless on, the preloaded player is stopped and marked not ready, so the start for
        // the previous item takes the new-thread path instead of swapping it in.
        if(gaplessEnabled){
            gaplessPlayer.stop();
            playerReady = false;
        }
        super.previous();
    }

    @Override
    public void clean() {
        // The stop runs first, so the release task (code 1) is queued behind any stop task (code
        // 0) that stopStreaming posts on the same handler.
        stopStreaming();
        mainHandler.post(new PlayerReleaseTask(this, 1));
        setWakeLocksHeld(false);
        if(notify!= null) {
            notify.cancel(12345678);
        }

        if(service != null)
            service.stopSelf();
    }

    @Override
    public void seekTo(int progress) {
        super.seekTo(progress);
        if(exoPlayer != null){
            // progress is passed through unchanged. primaryListener also reaches this method with
            // requestedIdx.
            mainHandler.post(new SeekTask(this,progress,1));
        }
    }

    @Override
    public void setCurrentPlaylistIdx(int idx) {
        // With gapless on, release code 0 is queued before the super call changes the index.
        if(gaplessEnabled && gaplessPlayer != null){
            mainHandler.post(new PlayerReleaseTask(this, 0));
        }
        super.setCurrentPlaylistIdx(idx);
    }

    @Override
    public int getPosition() {
        // keepAlive is set on state 3 and cleared on stop, on end and on error. So after
        // stopStreaming this returns 0 even if positionMs still holds 42000.
        if(keepAlive){
            return (int)positionMs;
        }

        return 0;
    }

    @Override
    public int getDuration() {
        if(keepAlive){
            return (int)durationMs;
        }
        return 0;
    }

    /**
     * Takes effect at the next startStreaming, previous or setCurrentPlaylistIdx call. It neither
     * creates nor releases gaplessPlayer.
     */
    public void setGaplessAudioEnable( boolean enable){
        gaplessEnabled = enable;
    }

    public void setPlaybackSpeed(float speed) {
        // Ignored while no player exists, so a speed set before the first start is not stored.
        if(exoPlayer == null)
            return;

        mainHandler.post(new PlaybackSpeedTask(this, speed));
    }

    @Override
    public void stopStreaming() {
        // Acts only while playing or paused. Because isPlaying is false once stopping is set, a
        // repeat call returns here when isPaused is also false.
        if (!isPlaying() && !isPaused() )
            return;

        try {
            // The receiver may not be registered at this point. The exception is swallowed so the
            // rest of the stop still runs.
            context.unregisterReceiver(noisyReceiver);
        }catch (Exception e){
        }

        playing = false;

        if(remoteControlRefreshEnabled)
        {
            updateRemoteControlPlayerState(StreamingApplication.PlayerState.STOPPED);
        }

        setWakeLocksHeld(false);
        paused = false;
        keepAlive = false;

        // Both worker threads are interrupted and their references dropped, so a later start
        // creates fresh threads.
        if( playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }

        if( streamingThread != null){
            streamingThread.interrupt();
            streamingThread = null;
        }

        if( exoPlayer != null) {
            // PlayerActionTask code 0 is posted only when a player exists. The flag updates that
            // follow happen immediately.
            mainHandler.post(new PlayerActionTask(this, 0));
        }

        // Set after the stop task is posted. primaryListener clears it on the next state report or
        // error.
        stopping = true;

        if(listener != null) {
            listener.setState(StreamingApplication.PlayerState.STOPPED);
        }

        notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
        restartOnGainedAudioFocus = false;
        // A second release call. setWakeLocksHeld checks isHeld, so this repeat has no effect if
        // the locks are already free.
        setWakeLocksHeld(false);
        hideNotification();
    }

    @Override
    public void unMute() {
        super.unMute();
        if(exoPlayer != null)
            mainHandler.post(new PlayerReleaseTask(this, 2));
    }

    @Override
    public void mute() {
        super.mute();
        if(exoPlayer != null)
            mainHandler.post(new PlayerProgressTask(this, 0));
    }


    /**
     * A Runnable form of runProgressUpdate for callers that need one. The static method does the
     * work.
     */
    public Runnable progressUpdater = new Runnable(){
        @Override
        public void run() {
            runProgressUpdate(OnDemandPlayer.this);
        }
    };

    public static void runProgressUpdate(OnDemandPlayer player) {
        player.postProgressUpdate();
    }

    /**
     * Posts progress task code 2 only when a player exists, state is PLAYING, no stop is pending
     * and the playlist is non-empty. Any exception from the check or the post is discarded.
     */
    private void postProgressUpdate(){
        try {
            if(exoPlayer != null && state == StreamingApplication.PlayerState.PLAYING && !stopping && playlist != null && playlist.size() > 0){
                mainHandler.post(new PlayerProgressTask(this, 2));
            }
        }catch(Exception e){
            e.getMessage();
        }
    }

    /**
     * Returns null when no player exists, otherwise whatever the player reports.
     */
    public Exception getPlayerError(){
        if(exoPlayer != null){
            return exoPlayer.getPlayerError();
        }
        return null;
    }

    public String getPlayerMessageError(){
        // Queries getPlayerError twice. Returns null when there is no player or no error.
        if(exoPlayer != null && exoPlayer.getPlayerError() != null ){
            return exoPlayer.getPlayerError().getMessage();
        }
        return null;
    }

    public void setupPendingStream(final OnDemandItem item) {
        // Queued on the main thread as MultiActionTask code 8 with the item.
        mainHandler.post(new MultiActionTask(this,item, 8));
    }

    public void setWakeLocksHeld(boolean held) {
        // Each lock is acquired or released only when its isHeld state differs from the request,
        // so repeating the same value has no effect.
        if (held && !wakeLock.isHeld())
            wakeLock.acquire();
        else if (!held && wakeLock.isHeld())
            wakeLock.release();

        if (held && !wifiLock.isHeld())
            wifiLock.acquire();
        else if (!held && wifiLock.isHeld())
            wifiLock.release();
    }

    @Override
    public String getUserAgent() {
        // Falls back to the system http.agent property when no user agent has been set.
        return userAgent == null ? System.getProperty("http.agent") : userAgent;
    }

    public static void addStreamInterceptor(Interceptor streamInterceptor) {
        if(streamInterceptor == null)
            return;

        streamInterceptors.add(streamInterceptor);
    }

    public static void setMediaSourceUpdateCallback(MediaSourceUpdateCallback callback) {
        mediaSourceUpdateCallback = callback;
    }

    public void playerMetadata(String onEvent){
        if(listener != null){
            MetadataEntry mp = new MetadataEntry(onEvent, new Date().getTime());
            // always ends in a NullPointerException
            throw null;
        }
    }

    /**
     * Metadata callbacks are accepted and ignored.
     */
    @Override
    public void onMetadata(Metadata metadata) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    /**
     * Drives the app-visible state. Its playbackState values 1 to 4 are ExoPlayer's idle,
     * buffering, ready and ended constants.
     */
    public Player.EventListener primaryListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.getMessage();
            error.printStackTrace();
            // All activity flags are cleared, and the notification and locks are dropped. state
            // becomes STOPPED only when a listener exists, but the audio event is sent either way.
            stopping = false;
            keepAlive = false;
            playing = false;
            if(notify != null) {
                notify.cancel(12345678);
            }
            setWakeLocksHeld(false);
            if(listener != null) {
                listener.setError("");
                listener.setState(StreamingApplication.PlayerState.STOPPED);
                state = StreamingApplication.PlayerState.STOPPED;
            }
            notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any state report ends the stopping window that stopStreaming opened.
            stopping = false;
            switch(playbackState){

                case 1: // idle
                    state = StreamingApplication.PlayerState.STOPPED;
                    playing = false;
                    break;
                case 2: // buffering
                    if(listener != null) {
                        listener.setState(StreamingApplication.PlayerState.BUFFERING);
                    }
                    state = StreamingApplication.PlayerState.BUFFERING;
                    notifyAudioEvent(state,null);
                    // Buffering counts as playing, so isPlaying is true while data loads.
                    playing = true;
                    break;
                case 3: // ready
                    keepAlive = true;
                    playing = true;

                    // A pending requestedIdx above 0 is applied once as a seek and then reset to
                    // -1. Values of 0 or -1 skip the seek.
                    if(requestedIdx > 0){
                        seekTo(requestedIdx);
                        requestedIdx = -1;
                    }

                    if(!paused) {
                        if(listener != null)
                            listener.setState(StreamingApplication.PlayerState.PLAYING);

                        state = StreamingApplication.PlayerState.PLAYING;
                        notifyAudioEvent(state, null);
                        runProgressUpdate(OnDemandPlayer.this);
                    }
                    else{

                        if(listener != null) {
                            listener.setState(StreamingApplication.PlayerState.PAUSED);
                        }

                        notifyAudioEvent(StreamingApplication.PlayerState.PAUSED,null);
                    }

                    // The notification is hidden only when the player is neither playing nor
                    // paused. minimalNotifications picks createNotification over
                    // updateNotification, and #STREAM# in the playing text is replaced with the
                    // item title.
                    if (notify != null && playlist != null && currentPlaylistIdx < playlist.size()) {
                        if (!isPlaying() && !paused) {
                            hideNotification();
                        } else {
                            OnDemandItem item = playlist.get(currentPlaylistIdx);
                            if (minimalNotifications)
                                notify.createNotification(12345678, notificationIcon, notificationBitmap, context.getString(StringResources.notification_playing).replace("#STREAM#", item.title), item.title, item.description, isPlaying(), paused);
                            else
                                notify.updateNotification(12345678, notificationIcon, notificationBitmap, context.getString(StringResources.notification_playing).replace("#STREAM#", item.title), item.title, item.description, isPlaying(), paused);
                        }
                    }

                    break;
                case 4: // ended
                    keepAlive = false;
                    playing = false;

                    // With a next index, currentPlaylistIdx changes before startStreaming reads
                    // it. Without one, listeners see COMPLETE and then STOPPED, and state ends at
                    // STOPPED.
                    int next = getOnDemandNextPlaylistIdx();
                    if (next > -1) {
                        currentPlaylistIdx = next;
                        notifyAudioEvent(StreamingApplication.PlayerState.NEXT, null);
                        notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
                        stopStreaming();
                        startStreaming();
                    } else {
                        if (notify != null) {
                            notify.cancel(12345678);
                        }
                        if (listener != null ) {
                            listener.setState(StreamingApplication.PlayerState.COMPLETE);
                            listener.setState(StreamingApplication.PlayerState.STOPPED);
                        }
                        state = StreamingApplication.PlayerState.COMPLETE;
                        notifyAudioEvent(state, null);
                        state = StreamingApplication.PlayerState.STOPPED;
                        notifyAudioEvent(state, null);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every state report, including the unhandled ones.
            refreshRemotControl();

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }
    };
    /**
     * Listener for readiness only. Any error clears playerReady, so startStreaming falls back to
     * the new-thread path.
     */
    public Player.EventListener readyListener = new Player.EventListener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            error.getMessage();
            playerReady = false;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch(playbackState){
                case 3: // ready
                    playerReady = true;
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }
    };




}
