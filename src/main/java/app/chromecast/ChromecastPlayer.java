/*
 * Plays media on a cast receiver through the current CastSession's RemoteMediaClient, on top of a
 * base player that holds the playlist, notification, preroll and observer state. initialise wires
 * up the cast context, the session listener, the route selector and a bound playback service.
 * Session callbacks then attach or drop the remote client and notify observers of connection
 * changes. cast either starts a preroll, resolves a playlist on a background thread, or loads
 * directly; the last two end in loadMedia, which may hand the URL to a decorator that calls back
 * into loadUrl. Queries from background threads post a read to the main looper and spin on a
 * volatile flag until it has run.
 */
package app.chromecast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import pk.AppUtils;
import app.media.Logger;
import app.media.MediaSessionController;
import app.media.RouteVolumeController;
import app.media.ThreadUtils;
import notification.NotificationController;
import notification.PlayerNotification.NotificationBuilder;
import app.playback.AudioEventListener;
import app.playback.MediaButtonConfig;
import app.playback.OnDemandInfoDatabase;
import app.playback.ProgressPercentListener;
import app.playback.UrlDecorator;
import chromecast.player.OnDemandListener;
import app.streaming.StreamingUrlFetcher;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.chromecast.AimChromecastService;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;
import com.renvolia.framework.player.OnDemandItem;
import com.renvolia.framework.player.PlayerCallback;
import com.renvolia.framework.player.StreamingApplication;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chromecast player backed by the current cast session's remote media client.
 * <p/>
 * Remote media client calls are made on the main thread.
 */
public class ChromecastPlayer extends AimChromecast implements SessionManagerListener<CastSession> {

    public static final String TAG2 = ChromecastPlayer.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that; each caller of getInstance
     * shares this one player.
     */
    public static ChromecastPlayer instance2;

    public CastContext castContext;
    public MediaRouter mediaRouter2;
    public MediaRouteSelector routeSelector;
    /**
     * Null while no session is connected; hasSession and every remote control call test this
     * before touching the remote client.
     */
    public CastSession castSession;
    /**
     * Set by onSessionConnected and cleared by onSessionDisconnected; isConnected also requires
     * castSession to be non-null.
     */
    public boolean connected;

    /**
     * Replaced only by attachRemoteClient, which moves remoteCallback from the old client to the
     * new one. onSessionDisconnected does not clear it.
     */
    public RemoteMediaClient remoteMediaClient;
    /**
     * Cached results of the last remote read, in the client's milliseconds. Background callers
     * return these after their posted read has run.
     */
    public long streamDuration, streamPosition;
    /**
     * Cached by refreshPaused and refreshPlaying so a background thread can read the result the
     * main thread stored.
     */
    public boolean paused, playing;
    /**
     * Written only by updateRouteAvailability and read by isRouteAvailable.
     */
    public boolean routeAvailable;

    /**
     * Each handler posts to the main looper and carries its own done flag. Using a separate
     * handler per value keeps concurrent reads of different values from resetting each other's
     * flag.
     */
    public FlagHandler positionHandler = new FlagHandler(Looper.getMainLooper());
    public FlagHandler durationHandler = new FlagHandler(Looper.getMainLooper());
    public FlagHandler playingHandler = new FlagHandler(Looper.getMainLooper());
    public FlagHandler pausedHandler = new FlagHandler(Looper.getMainLooper());

    /**
     * Registered on the session's namespace in onSessionConnected; it turns each receiver message
     * into a METADATA state.
     */
    public MetadataListener messageListener = new MetadataListener();
    /**
     * When non-null, loadMedia does not load anything itself. It waits for the decorator to call
     * onLiveUrlDecorated or onOnDemandUrlDecorated, which then lead to loadUrl.
     */
    public UrlDecorator urlDecorationListener = null;

    /**
     * Registered on whichever remote client attachRemoteClient attached. Only onStatusUpdated adds
     * behaviour; the other overrides just call the base methods.
     */
    public RemoteMediaClient.Callback remoteCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onAdBreakStatusUpdated() {
            super.onAdBreakStatusUpdated();
        }

        @Override
        public void onMetadataUpdated() {
            super.onMetadataUpdated();
        }

        @Override
        public void onPreloadStatusUpdated() {
            super.onPreloadStatusUpdated();
        }

        @Override
        public void onQueueStatusUpdated() {
            super.onQueueStatusUpdated();
        }

        @Override
        public void onSendingRemoteMediaRequest() {
            super.onSendingRemoteMediaRequest();
        }

        @Override
        public void onStatusUpdated() {
            super.onStatusUpdated();

            // check for hijack by another sender - only relevant if we have a remote media connection established
            if (remoteMediaClient != null) {

                boolean hasForeignGuid = isForeignSession(ChromecastPlayer.this, remoteMediaClient.getMediaInfo());
                try {
                    if (hasForeignGuid && !hijackPending) {
                        Logger.d("CHROMECAST_HIJACK");
                        updateAndPostState(StreamingApplication.PlayerState.CHROMECAST_HIJACK, "");
                        disconnect();
                    } else if (hijackPending) {
                        hijackPending = hasForeignGuid;
                    }
                } catch(Exception e){
                    Logger.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Runs on every status update, including after disconnect, because disconnect only
            // asks the session manager to end the session and leaves remoteMediaClient set.
            refreshPlaybackState();

        }
    };

    /**
     * Receives route events only after startCastDiscovery registers it with the route selector.
     */
    public MediaRouter.Callback routerCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteAdded(router, route);
            // Availability is recomputed only for non-default routes, but DETECTED is posted for
            // every added route. When updateRouteAvailability runs, observers get two
            // notifications.
            if (!router.getDefaultRoute().equals(route)) {
                updateRouteAvailability(ChromecastPlayer.this, router);
            }
            setChanged();
            notifyObservers(ConnectionState.DETECTED);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteChanged(router, route);
            updateRouteAvailability(ChromecastPlayer.this, router);
            setChanged();
            notifyObservers(ConnectionState.DETECTED);
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            super.onRouteSelected(router, route);
            updateRouteAvailability(ChromecastPlayer.this, router);
            // Stores the route that onSessionConnected prefers when it sets up the remote media
            // session.
            selectedRouteName = router.getSelectedRoute().getName();
            selectedRoute = router.getSelectedRoute();
        }

    };

    // current media info
    public MediaInfo currentMediaInfo = null;
    /**
     * Reused unchanged by loadUrl, which only swaps the content URL.
     */
    public MediaLoadOptions currentLoadRequest = null;

    /**
     * Lazily creates the shared player. There is no locking, so callers should reach it from one
     * thread.
     */
    public static ChromecastPlayer getInstance() {

        if (instance2 == null)
            instance2 = new ChromecastPlayer();

        return instance2;

    }


    /**
     * Returns true only when the media's custom data holds a session_guid string different from
     * the player's sessionGuid. Null media, null custom data, a missing key or a JSON error all
     * give false. Example: player guid "a" with media guid "b" gives true. If the player's guid is
     * null, any present guid also gives true, since equals(null) is false.
     */
    public static boolean isForeignSession(ChromecastPlayer player, MediaInfo mediaInfo) {
        boolean hasForeignGuid = false;
        if (mediaInfo != null) {
            JSONObject customData = mediaInfo.getCustomData();
            if (customData != null && customData.has("session_guid")) {
                try {
                    String guid = customData.getString("session_guid");
                    if (guid != null) {
                        hasForeignGuid = !guid.equals(player.sessionGuid);
                    }
                } catch (JSONException e) {
                    Logger.e("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return hasForeignGuid;
    }


    @Override
    public void initialise(PlayerCallback hostCallback, String routeID, Class clazz) {

        // Without a callback there is no context, so the method returns early and initialised
        // stays false.
        if (hostCallback == null) {
            return;
        }

        // set host
        host = hostCallback;
        context = hostCallback.getContext();

        // initialise infoManager
        infoManager = OnDemandInfoDatabase.getInstance(context);
        // The on-demand info store is opened here and is not closed in cleanUp.
        infoManager.openDb();

        // initialise notification
        notificationBuilder = new NotificationBuilder();

        // fetch cast context, session, and remote media client
        castContext = CastContext.getSharedInstance(context);
        // Picks up a session that is already running, so the remote client is attached before any
        // session callback arrives.
        castSession = castContext.getSessionManager().getCurrentCastSession();
        castContext.getSessionManager().addSessionManagerListener(this, CastSession.class);
        attachRemoteClient(castSession);

        // initialise media router
        mediaRouter2 = MediaRouter.getInstance(context);

        // set receiver id on context
        castContext.setReceiverApplicationId(routeID == null ? "CC1AD845" : routeID);

        // create route selector
        routeSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(routeID == null ? "CC1AD845" : routeID))
                .build();

        // player state
        playerState = StreamingApplication.PlayerState.IDLE;

        // create and bind playback service
        Intent svc = clazz == null ? new Intent(context, AimChromecastService.class) : new Intent(context, clazz);
        // The service is both started and bound. Under Android background limits, startService can
        // throw IllegalStateException. That is caught, and initialisation still completes with
        // initialised set to true.
        try {
            context.startService(svc);
            context.bindService(svc, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        initialised = true;

    }


    @Override
    public void setUrlDecorationListener(UrlDecorator listener) {
        // Setting this makes later loads asynchronous, because they wait for the decorator's
        // callback.
        urlDecorationListener = listener;
    }

    @Override
    public void onLiveUrlDecorated(String url) {
        // Both decorator callbacks rebuild currentMediaInfo with the returned URL; live versus
        // on-demand only chose which decorator method was called.
        loadUrl(url);
    }

    @Override
    public void onOnDemandUrlDecorated(String url) {
        loadUrl(url);
    }

    @Override
    public void cast(final MediaInfo mediaInfo, boolean autoPlay, int playPosition, JSONObject customData) {

        // release previous task instance
        if (castTask != null) {
            // Kills the previous playlist task. The task also checks castTask != this before
            // loading, so a superseded task drops its result even if it is already past the
            // network calls.
            castTask.kill();
            castTask = null;
        }

        // add session guid to custom data
        try {
            // customData must be non-null, since put is called on it directly. The guid lets
            // isForeignSession recognise this player's own media on the receiver.
            customData.put("session_guid", sessionGuid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // if preroll isn't null, start preroll and store metadata
        if (preRollUrl != null) {

            try {

                Logger.d("preRollUrl: " + preRollUrl);

                // create on demand list
                onDemandItems = new ArrayList<>();
                OnDemandItem onDemandItem = new OnDemandItem();
                onDemandItems.add(onDemandItem);

                // define item
                onDemandItem.id = preRollUrl;
                MediaMetadata md = mediaInfo.getMetadata();
                if (md != null) {

                    onDemandItem.title = md.getString(MediaMetadata.KEY_TITLE);
                    onDemandItem.description = md.getString(MediaMetadata.KEY_SUBTITLE);

                    List<WebImage> webImages = md.getImages();
                    if (webImages != null && webImages.size() > 0) {
                        onDemandItem.imageUrl = mediaInfo.getMetadata().getImages().get(0).getUrl().toString();
                    }

                }
                onDemandItem.mimeType = "audio/mp3";
                // The preroll item is always typed as MP3 and uses the same URL for low and high
                // quality.
                onDemandItem.lqUrl = onDemandItem.hqUrl = preRollUrl;

                // clear preroll url
                preRollUrl = null;
                preRollPlaying = true;

                // store media details for actual media to be played after preroll
                pendingPreRoll = mediaInfo;
                // Parked so the main media can be cast after the preroll, with the same autoplay
                // flag, position and guid-bearing custom data.
                pendingCustomData = customData;
                preRollLive = autoPlay;
                pendingPreRollIndex = playPosition;

                // start preroll
                castOnDemand(true, playPosition, customData);

            } catch (Exception e) {
                Logger.e("Exception: " + e.getMessage());
                e.printStackTrace();
            }

        } else if (mediaInfo.getContentType().equals("audio/x-scpls")
                || mediaInfo.getContentId().endsWith(".m3u")
                || mediaInfo.getContentId().endsWith(".pls")) {

            // resolve the playlist on a background thread
            castTask = new CancellableTask() {

                @Override
                public void run() {

                    // get stream address from playlist
                    StreamingUrlFetcher urlFetcher = new StreamingUrlFetcher(((Context) host).getApplicationContext());
                    // Only the first resolved address is used; an empty result leaves newMediaInfo
                    // null, and nothing is loaded.
                    LinkedList<String> streamingUrl = urlFetcher.getStreamingUrl(mediaInfo.getContentId());

                    // stays null if the playlist could not be resolved
                    MediaInfo newMediaInfo = null;

                    // if the streamingUrl is filled in, get the mime type of the new content from the content id directly
                    if (!AppUtils.isEmpty(streamingUrl)) {

                        // get the first stream address
                        String url =  streamingUrl.get(0);

                        // get content type and create new mediainfo object
                        try {
                            URL url2 = new URL(url);
                            // Opens a connection just to read the server's content type, which
                            // becomes the new media's type. It may be null if the server sends
                            // none.
                            String contentType = url2.openConnection().getContentType();
                            newMediaInfo = new MediaInfo.Builder(url)
                                    .setContentType(contentType)
                                    .setStreamType(mediaInfo.getStreamType())
                                    .setMetadata(mediaInfo.getMetadata())
                                    .setCustomData(mediaInfo.getCustomData())
                                    .build();

                            // check if the new streamed media is a foreign session
                            boolean hasForeignGuid = isForeignSession(ChromecastPlayer.this, newMediaInfo);

                            // if not, we must be hijacking
                            if (!hasForeignGuid) {

                                hijackPending = true;

                            }

                        } catch (IOException e) {
                            // If the URL or connection fails, newMediaInfo stays null unless the
                            // failure came after it was built, and the null check below ends the
                            // task.
                            e.printStackTrace();
                        }

                    }

                    // play the loaded media
                    MediaLoadOptions loadRequest = new MediaLoadOptions.Builder()
                            .setCustomData(customData)
                            .setPlayPosition(playPosition)
                            .setAutoplay(autoPlay)
                            .build();
                    // nothing to load if the playlist was not resolved or a newer cast replaced this task
                    if (newMediaInfo == null || castTask != this) {
                        return;
                    }
                    // Called on the background thread; loadUrl posts the actual load to the main
                    // looper.
                    loadMedia(newMediaInfo, loadRequest);

                }
            };

            // run task
            new Thread(castTask).start();

        } else {

            // load remote media
            MediaLoadOptions loadRequest = new MediaLoadOptions.Builder()
                    .setCustomData(customData)
                    .setPlayPosition(playPosition)
                    .setAutoplay(autoPlay)
                    .build();
            // Direct case: the content id is loaded as is, after any URL decoration in loadMedia.
            loadMedia(mediaInfo, loadRequest);

        }


    }

    @Override
    public void castOnDemand(boolean autoplay, int playPosition, JSONObject customData) {

        // load remote media
        super.castOnDemand(autoplay, playPosition, customData);

    }

    @Override
    public void startCastDiscovery() {

        if (mediaRouter2 != null && routeSelector != null && routerCallback != null) {
            // Active scanning is requested. This does nothing before initialise, because
            // mediaRouter2 and routeSelector are still null then.
            mediaRouter2.addCallback(routeSelector, routerCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        }

    }


    /**
     * Reads and caches the duration on the calling thread, or returns -1 without touching the
     * cache when there is no client or session.
     */
    public final int fetchStreamDuration() {
        if (remoteMediaClient != null && hasSession()) {
            streamDuration = remoteMediaClient.getStreamDuration();
            return (int) streamDuration;
        }
        return -1;
    }

    @Override
    public int getOnDemandDuration() {
        // Unlike getOnDemandPosition, this returns -1 straight away when no session exists, before
        // any thread hop.
        if (!hasSession()) {
            return -1;
        }
        if (!ThreadUtils.isMainThread()) {
            durationHandler.done = false;
            durationHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchStreamDuration();
                    durationHandler.done = true;
                }
            });
            // Spins without sleeping until the main looper runs the posted read. If the session
            // drops in between, fetchStreamDuration returns -1 without writing, and the previous
            // cached duration is returned.
            while (!durationHandler.done) {
                // wait for the main thread to read the value
            }
            return (int) streamDuration;
        }
        return fetchStreamDuration();
    }

    public final int fetchStreamPosition() {
        if (remoteMediaClient != null && hasSession()) {
            streamPosition = remoteMediaClient.getApproximateStreamPosition();
            return (int) streamPosition;
        }
        return -1;
    }

    @Override
    public int getOnDemandPosition() {
        // There is no session check before the hop, so a background caller without a session gets
        // the last cached position, while a main-thread caller gets -1.
        if (!ThreadUtils.isMainThread()) {
            positionHandler.done = false;
            positionHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchStreamPosition();
                    positionHandler.done = true;
                }
            });
            // Spins until the main looper has stored the position, then returns the cached field.
            while (!positionHandler.done) {
                // wait for the main thread to read the value
            }
            return (int) streamPosition;
        }
        return fetchStreamPosition();
    }

    @Override
    public void forward() {
        super.forward();
    }

    @Override
    public int idleReason() {
        // Returns 0 when no remote client is attached; otherwise it returns the client's idle
        // reason code.
        if (remoteMediaClient == null) {
            return 0;
        }
        return remoteMediaClient.getIdleReason();
    }

    public final boolean hasSession() {
        return castSession != null;
    }

    @Override
    public boolean isConnected() {
        if (castSession == null) {
            return false;
        }
        // A non-null session alone is not enough: connected must also have been set by
        // onSessionConnected.
        return connected;
    }

    @Override
    public boolean isMediaLoaded() {
        // True whenever a session and a client exist, whether or not the receiver has media
        // loaded.
        return hasSession() && remoteMediaClient != null;
    }

    public final boolean refreshPaused() {
        if (remoteMediaClient != null && hasSession()) {
            // Updates the cache read by background callers of isPaused.
            paused = remoteMediaClient.isPaused();
            return paused;
        }
        return false;
    }

    public final boolean refreshPlaying() {
        if (remoteMediaClient != null && hasSession()) {
            // Updates the cache read by background callers of isPlaying.
            playing = remoteMediaClient.isPlaying();
            return playing;
        }
        return false;
    }

    @Override
    public boolean isPaused() {

        if (remoteMediaClient != null && hasSession()) {
            // Off the main thread, the read is posted and the caller spins until the flag is set;
            // without a client or session the result is false.
            if (!ThreadUtils.isMainThread()) {
                pausedHandler.done = false;
                pausedHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPaused();
                        pausedHandler.done = true;
                    }
                });
                while (!pausedHandler.done) {
                    // wait for the main thread to read the value
                }
                return paused;
            }
            return refreshPaused();
        }
        return false;

    }

    @Override
    public boolean isPlaying() {

        if (remoteMediaClient != null && hasSession()) {
            // Same cross-thread pattern as isPaused, but using the playing cache and its own
            // handler.
            if (!ThreadUtils.isMainThread()) {
                playingHandler.done = false;
                playingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPlaying();
                        playingHandler.done = true;
                    }
                });
                while (!playingHandler.done) {
                    // wait for the main thread to read the value
                }
                return playing;
            }
            return refreshPlaying();
        }
        return false;

    }

    @Override
    public boolean isStopped() {
        // Each of the two queries may make its own main-thread round trip. A buffering stream that
        // is neither playing nor paused counts as stopped.
        return !isPlaying() && !isPaused();
    }

    @SuppressWarnings({"NullableProblems", "unused"})
    @Override
    public void addMediaRouterButton(Menu menu, int menuId) {
        // Before initialise there is no context, so no button is set up.
        if (context == null) {
            return;
        }
        CastButtonFactory.setUpMediaRouteButton(context, menu, menuId);
    }

    @SuppressWarnings({"NullableProblems", "unused"})
    @Override
    public void addMediaRouterButton(MediaRouteButton mediaRouteTbutton) {
        if (context == null) {
            return;
        }
        CastButtonFactory.setUpMediaRouteButton(context, mediaRouteTbutton);
    }

    @Override
    public boolean isRouteAvailable() {
        return routeAvailable;
    }

    public static void updateRouteAvailability(ChromecastPlayer player, MediaRouter router) {
        // Requires a route that matches the cast selector and ignores the default route, so the
        // phone's own output never counts.
        boolean available = router.isRouteAvailable(player.routeSelector,
                MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE | MediaRouter.AVAILABILITY_FLAG_REQUIRE_MATCH);
        if (available != player.routeAvailable) {
            player.routeAvailable = available;
        }

        // setChanged is called every time, so observers are notified on every call even when
        // availability has not changed.
        player.setChanged();

        player.notifyObservers(player.routeAvailable ? ConnectionState.CAST_DEVICES_PRESENT : ConnectionState.NO_CAST_DEVICES_PRESENT);
    }

    @Override
    public void pauseResumeOnDemand() {

        if (remoteMediaClient != null && hasSession()) {

            // Anything not reported as playing, including paused or buffering, goes to play().
            if (isPlaying()) {

                if (!ThreadUtils.isMainThread()) {
                    // Remote client calls are posted to the main looper when made from another
                    // thread; the call is then fire and forget.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            remoteMediaClient.pause();
                        }
                    });

                } else {
                    remoteMediaClient.pause();
                }

            } else {
                play();
            }

        }

    }

    @Override
    public void play() {
        if (remoteMediaClient != null && hasSession()) {
            // Does nothing without a client and session; from a background thread the play is
            // posted and this returns before it runs.
            if (!ThreadUtils.isMainThread()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.play();
                    }
                });
            } else {
                remoteMediaClient.play();
            }
        }
    }

    @Override
    public void previous() {
        super.previous();
    }

    @Override
    public void rewind() {
        super.rewind();
    }

    @Override
    public void seekTo(final int position) {

        Logger.d("seekTo(" + position + ")");

        if (remoteMediaClient != null && hasSession()) {
            if (!ThreadUtils.isMainThread()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The int position is widened to the client's long millisecond position.
                        remoteMediaClient.seek(position);
                    }
                });
            } else {
                remoteMediaClient.seek(position);
            }
        }

    }

    @Override
    public void disconnect() {
        if (castContext == null) {
            return;
        }
        // Passing false ends only this sender's session and does not stop the receiver. After a
        // hijack, the other sender's playback therefore continues.
        castContext.getSessionManager().endCurrentSession(false);
    }

    @SuppressWarnings("unused")
    @Override
    public void addAudioEventListener(AudioEventListener listener) {
        // Duplicate registrations are ignored, so each listener receives an event only once.
        if (audioEventListeners.contains(listener)) {
            return;
        }
        audioEventListeners.add(listener);
    }

    @SuppressWarnings("unused")
    @Override
    public void removeAudioEventListener(AudioEventListener listener) {
        audioEventListeners.remove(listener);
    }

    @Override
    public void stop() {
        // Skips the stop when isStopped already reports neither playing nor paused. That check can
        // itself wait on the main thread twice.
        if (remoteMediaClient != null && hasSession() && !isStopped()) {
            if (!ThreadUtils.isMainThread()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        remoteMediaClient.stop();
                    }
                });
            } else {
                remoteMediaClient.stop();
            }
        }
    }

    @Override
    public void stopPreRoll() {
        super.stopPreRoll();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void updateAndPostState(StreamingApplication.PlayerState state, String message, Bundle bundle) {

        // A null state is dropped before the notification is updated or anyone is told.
        if (state == null) {
            return;
        }


        Logger.d("Player state updated : " + state.name());

        // update notification
        updateNotification();

        // post to bound components
        if (host != null && isLive()) {
            host.setState(state);
        }

        if (progressListener != null && !isLive()) {
            progressListener.setState(state);
        }

        // if there is a list of audio listeners, notify them of the audio event
        if (AppUtils.isEmpty(audioEventListeners)) {
            return;
        }

        // post to registered audio event listeners
        for (AudioEventListener listener : audioEventListeners) {

            // create an audio event
            AudioEvent audioEvent = new AudioEvent(this, state, isLive() ? AudioEvent.AudioType.LIVE : AudioEvent.AudioType.ON_DEMAND, bundle);

            // post to listener
            listener.audioEventReceived(audioEvent);

        }

    }

    // forwards messages received on the cast namespace as metadata state updates
    public class MetadataListener implements Cast.MessageReceivedCallback {

        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

            try {

                Bundle bundle = new Bundle();
                // The raw message text is passed on unparsed under this key; any exception from
                // posting it is swallowed.
                bundle.putString("metadata_chromecast", message);
                updateAndPostState(StreamingApplication.PlayerState.METADATA, "", bundle);

            } catch (Exception e) {
                // ignored
            }

        }

    }

    /**
     * Pairs a main-looper handler with a completion flag. The flag is volatile, so the main
     * thread's write is seen by the thread spinning on it.
     */
    public class FlagHandler extends Handler {

        public volatile boolean done = false;

        public FlagHandler(Looper looper) {
            super(looper);
        }

    }

    @Override
    public void clearOnDemandInfo()
    {
        super.clearOnDemandInfo();
    }

    @Override
    public OnDemandInfo getOnDemandInfo(String offlineCachePath)
    {
        return super.getOnDemandInfo(offlineCachePath);
    }

    @Override
    public void initNotification(Class playbackServiceClass, String showName, Object showArtwork,
                                 boolean canSeek, boolean hasNext) {
        super.initNotification(playbackServiceClass,showName,showArtwork,canSeek, hasNext);
    }

    @Override
    public void initNotificationOnDemand(Class playbackServiceClass, String showName, Object showArtwork,
                                         boolean canSeek, boolean hasNext) {
        super.initNotificationOnDemand(playbackServiceClass,showName,showArtwork,canSeek,hasNext);
    }

    @Override
    public boolean isInitialised()
    {
        return super.isInitialised();
    }

    @Override
    public boolean isLive()
    {
        return super.isLive();
    }

    @Override
    public boolean isLivePlaying()
    {
        return super.isLivePlaying();
    }

    @Override
    public boolean isOnDemandPlaying()
    {
        return super.isOnDemandPlaying();
    }

    @Override
    public boolean isPreRollPlaying()
    {
        return super.isPreRollPlaying();
    }

    @Override
    public void setMediaButtonConfig(MediaButtonConfig notificationButtonConfig)
    {
        super.setMediaButtonConfig(notificationButtonConfig);
    }

    @Override
    public void setNotificationBuilder(NotificationBuilder notificationBuilder)
    {
        super.setNotificationBuilder(notificationBuilder);
    }

    @Override
    public void setOnDemandListener(OnDemandListener onDemandListener)
    {
        super.setOnDemandListener(onDemandListener);
    }

    @Override
    public void setPreRollListener(ProgressPercentListener preRollListener)
    {
        super.setPreRollListener(preRollListener);
    }

    @Override
    public void setPreRollUrl(String preRollUrl)
    {
        super.setPreRollUrl(preRollUrl);
    }

    @Override
    public void showNotification(String channelName)
    {
        super.showNotification(channelName);
    }

    @Override
    public void hideNotification()
    {
        super.hideNotification();
    }

    @Override
    public void updateNotification()
    {
        super.updateNotification();
    }

    @Override
    public void updateNotification(String showName)
    {
        super.updateNotification(showName);
    }

    @Override
    public void updateNotification(int channelDrawable, Bitmap src)
    {
        super.updateNotification(channelDrawable,src);
    }
    @Override
    public void updateNotification(int channelDrawable, Bitmap src, String showName, String streamName)
    {
        super.updateNotification(channelDrawable,src,showName,streamName);
    }

    @Override
    public void updateNotification(int channelDrawable, Bitmap src, String showName, String playState, String streamName)
    {
        super.updateNotification(channelDrawable,src,showName,playState,streamName);
    }


    /**
     * Disconnection has already been handled in onSessionEnding, so nothing more is done when the
     * session has ended.
     */
    @Override
    public void onSessionEnded(CastSession session, int error)
    {

    }

    @Override
    public void onSessionEnding(CastSession session)
    {
        // Runs before the session has fully ended, so observers hear DISCONNECTED as soon as
        // ending starts.
        onSessionDisconnected();
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error)
    {
        onSessionDisconnected();
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended)
    {
        // A resumed session is treated like a new connection, but hijackPending is not set here.
        onSessionConnected(session);
    }


    @Override
    public void onSessionResuming(CastSession session, String sessionId)
    {

    }

    @Override
    public void onSessionStartFailed(CastSession session, int errorCode)
    {
        onSessionDisconnected();
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId)
    {
        // Connects first, then sets hijackPending. This lets the receiver's earlier media, which
        // may carry another guid, be tolerated until a status arrives without a foreign guid.
        onSessionConnected(session);
        hijackPending = true;

    }

    @Override
    public void onSessionStarting(CastSession session)
    {

    }

    @Override
    public void onSessionSuspended(CastSession session, int reason)
    {
        // Only posts STOPPED. The session stays set and connected stays true, so controls still go
        // to the suspended session's client.
        updateAndPostState(StreamingApplication.PlayerState.STOPPED, null);
    }

    @Override
    public String getSelectedCastRoutName()
    {
        return super.getSelectedCastRoutName();
    }

    @Override
    public OnDemandItem getSelectedStream()
    {
        return super.getSelectedStream();
    }

    @Override
    public void updateNotification(int channelDrawable, String showName)
    {
        super.updateNotification(channelDrawable,showName);
    }

    @Override
    public void updateNotification(int channelDrawable, String showName, String playState, String streamName)
    {
        super.updateNotification(channelDrawable, showName, playState, streamName);
    }

    @Override
    public void cleanUp()
    {

        if (remoteMediaClient != null) {
            // Unregisters the remote and router callbacks. The session listener added in
            // initialise is not removed here.
            remoteMediaClient.unregisterCallback(remoteCallback);
        }
        if (mediaRouter2 != null) {
            mediaRouter2.removeCallback(routerCallback);
        }
        initialised = false;
    }

    @Override
    public void next()
    {
        super.next();
    }

    @Override
    public void setSelectedStream(String showImage,
                                  String showName, String showArtistDetails) {
        super.setSelectedStream(showImage,showName,showArtistDetails);
    }

    @Override
    public void setSelectedStream(OnDemandItem item)
    {
        super.setSelectedStream(item);
    }

    @Override
    public void setSelectedStream(String showImage,
                                  String showName, String showArtistDetails, String fileId) {
        super.setSelectedStream(showImage,showName,showArtistDetails,fileId);
    }

    @Override
    public void setSelectedStream(String showImage, String showName,
                                  String showArtistDetails, String fileId, String fileOfflinePath, String mimetype) {
        super.setSelectedStream(showImage,showName,showArtistDetails,fileId, fileOfflinePath, mimetype);
    }

    @Override
    public void setSelectedStreamList(ArrayList<? super OnDemandItem> onDemandItems, int position, boolean resetPosition)
    {
        super.setSelectedStreamList(onDemandItems,position,resetPosition);
    }

    @Override
    public void setSelectedStreamList(OnDemandItem[] onDemandItems, int position, boolean resetPosition) {
        super.setSelectedStreamList(onDemandItems,position,resetPosition);
    }

    @Override
    public String getSessionGuid()
    {
        return super.getSessionGuid();
    }

    @Override
    public void setSessionGuid(String sessionGuid)
    {
        super.setSessionGuid(sessionGuid);
    }

    @Override
    public OnDemandListener getOnDemandListener()
    {
        return super.getOnDemandListener();
    }

    @Override
    public int getOnDemandPlaylistIdx()
    {
        return super.getOnDemandPlaylistIdx();
    }

    @Override
    public void setOnDemandPlaylistIdx(int index)
    {
        super.setOnDemandPlaylistIdx(index);
    }

    @Override
    public void previous(int previousTimer)
    {
        super.previous(previousTimer);
    }

    @Override
    public void next(int nextTimer)
    {
        super.next(nextTimer);
    }

    @Override
    public void initNotificationOnDemand(Class playbackServiceClass, String showName, Object showArtwork)
    {
        super.initNotificationOnDemand(playbackServiceClass,showName,showArtwork);
    }

    @Override
    public void updateOnDemandPlaylistIdx(int index)
    {
        super.updateOnDemandPlaylistIdx(index);
    }

    @Override
    public void setForwardSeekDuration(int forwardSeekDuration)
    {
        super.setForwardSeekDuration(forwardSeekDuration);
    }

    @Override
    public void setRewindSeekDuration(int rewindSeekDuration)
    {
        super.setRewindSeekDuration(rewindSeekDuration);
    }

    @Override
    public void setMediaButtonOnDemandConfig(MediaButtonConfig mediaButtonConfig)
    {
        super.setMediaButtonOnDemandConfig(mediaButtonConfig);
    }

    @Override
    public StreamingApplication.PlayerState getOnDemandState()
    {
        return super.getOnDemandState();
    }

    @Override
    public NotificationBuilder getNotificationBuilder()
    {
        return super.getNotificationBuilder();
    }

    @Override
    public NotificationController getNotification()
    {
        return super.getNotification();
    }


    public final void onSessionConnected(CastSession session) {

        // Session and connected flag are set before the client is attached, so hasSession is
        // already true when the first status update arrives.
        castSession = session;
        connected = true;

        // set up media session controller for remote playback, using the selected route, or the router's selected route
        MediaRouter.RouteInfo selectedRoute = this.selectedRoute;
        // Prefers the route recorded by onRouteSelected; otherwise it falls back to the router's
        // selected route. With neither, the media session is left as it was.
        if (selectedRoute == null && mediaRouter2 != null) {
            selectedRoute = mediaRouter2.getSelectedRoute();
        }
        if (selectedRoute != null) {
            MediaSessionController.getInstance(MainApplication.getInstance()).setPlaybackToRemote(new RouteVolumeController(selectedRoute));
        }

        // attach remote client
        attachRemoteClient(session);

        // register message listener
        if (namespace != null && !namespace.isEmpty()) {
            try {
                // The namespace comes from the base player. If it is null or empty, no receiver
                // messages are listened for, and registration failures are ignored.
                session.setMessageReceivedCallbacks(namespace, messageListener);
            } catch (IOException e) {
                // ignored
            }
        }

        // notify
        setChanged();
        notifyObservers(ConnectionState.CONNECTED);

    }

    public final void onSessionDisconnected() {

        // remoteMediaClient is left attached, but with castSession null, every control that checks
        // hasSession becomes a no-op.
        castSession = null;
        connected = false;
        MediaSessionController.getInstance(MainApplication.getInstance()).setPlaybackToLocal();
        // STOPPED is posted before observers receive DISCONNECTED.
        updateAndPostState(StreamingApplication.PlayerState.STOPPED,null);
        setChanged();
        notifyObservers(ConnectionState.DISCONNECTED);

    }



    public final void attachRemoteClient(CastSession session) {

        // A null session keeps whatever client is already attached.
        if (session == null) {
            return;
        }

        if (remoteMediaClient != null) {
            // Unregisters from the old client first, so remoteCallback is registered on at most
            // one client and its updates are not doubled.
            remoteMediaClient.unregisterCallback(remoteCallback);
        }

        // If the session has no remote client, remoteMediaClient becomes null and every remote
        // call is skipped until the next attach.
        remoteMediaClient = session.getRemoteMediaClient();
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(remoteCallback);
        }

    }




    @Override
    public void refreshPlaybackState() {
        // Reads the client directly without a session check, and leaves the base player to map the
        // remote player state.
        if (remoteMediaClient == null) {
            return;
        }
        streamDuration = remoteMediaClient.getStreamDuration();
        streamPosition = remoteMediaClient.getApproximateStreamPosition();
        handlePlaybackStatus(remoteMediaClient.getPlayerState());
    }


    public final void loadMedia(MediaInfo mediaInfo, MediaLoadOptions loadRequest) {

        // mediaInfo must be non-null, because getContentId is called on it before anything else.
        mediaInfo.getContentId();
        if (remoteMediaClient == null) {
            return;
        }

        // BUFFERING is posted at once, before any decorator callback or remote load happens.
        updateAndPostState(StreamingApplication.PlayerState.BUFFERING,null);

        // set media info
        currentMediaInfo = mediaInfo;
        // Both are stored so loadUrl can rebuild the media with a decorated URL later.
        currentLoadRequest = loadRequest;

        // let the host decorate the url before loading
        if (urlDecorationListener != null) {
            // isLive picks which decorator method receives the content id; the decorator later
            // calls back with the URL to load.
            if (isLive()) {
                urlDecorationListener.decorateLiveUrl(currentMediaInfo.getContentId(),this);
            } else {
                urlDecorationListener.decorateOnDemandUrl(currentMediaInfo.getContentId(),this);
            }
        } else {
            loadUrl(mediaInfo.getContentId());
        }

    }


    public final void loadUrl(final String url) {

        if (remoteMediaClient == null) {
            return;
        }

        // Without stored media info there is nothing to rebuild, so an early decorator callback
        // loads nothing.
        if (currentMediaInfo != null) {

            // get updated media info
            final MediaInfo media = new MediaInfo.Builder(url)
                    .setContentType(currentMediaInfo.getContentType())
                    .setStreamType(currentMediaInfo.getStreamType())
                    .setMetadata(currentMediaInfo.getMetadata())
                    .setCustomData(currentMediaInfo.getCustomData())
                    .build();

            if (!ThreadUtils.isMainThread()) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // currentLoadRequest is read when the post runs, so a loadMedia call that
                        // lands before then supplies the newer options.
                        remoteMediaClient.load(media, currentLoadRequest);
                    }
                });

            } else {
                remoteMediaClient.load(media, currentLoadRequest);
            }

        }

    }

}
