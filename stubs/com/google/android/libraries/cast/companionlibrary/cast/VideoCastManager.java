package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

import castconfig.CastConfiguration;
import castconsumer.BaseCastConsumer;
import castconsumer.VideoCastConsumer;

/**
 * Stand-in for the Cast Companion Library's VideoCastManager (the library is not served, and no
 * cast device can be reached here). It publishes one stand-in receiver through a MediaRouter
 * provider as soon as it is initialised; selecting that route connects to it, and the stand-in device
 * then plays what is loaded: it keeps the media, the play/pause/idle state and the position, and
 * tells the consumers as a real receiver's status messages would.
 */
public class VideoCastManager {

    public static final String STAND_IN_ROUTE_ID = "stand-in-cast-device";
    public static final int DISCONNECT_REASON_EXPLICIT = 3;

    public static VideoCastManager instance;

    public final Context context;
    public final CastConfiguration configuration;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<BaseCastConsumer> baseConsumers = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<VideoCastConsumer> videoConsumers = new CopyOnWriteArrayList<>();
    public final MediaRouter mediaRouter;
    public final MediaRouteSelector selector;
    public StandInProvider provider;
    public MediaRouter.RouteInfo route;
    public boolean connected;
    public MediaInfo media;
    public int playerState = MediaStatus.PLAYER_STATE_IDLE;
    public int idleReason = MediaStatus.IDLE_REASON_NONE;
    public long positionMs;
    public long playingSinceMs;
    public boolean lockScreenImageDisabled;
    public long[] activeTrackIds = new long[0];

    VideoCastManager(Context context, CastConfiguration configuration) {
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.mediaRouter = MediaRouter.getInstance(this.context);
        this.selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(configuration.applicationId))
                .build();
        // the stand-in device is on the network from the start, as Play services' cast provider is
        startCastDiscovery();
        mediaRouter.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo selected) {
                if (selected.matchesSelector(selector)) {
                    connect(selected);
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo unselected) {
                if (unselected == route) {
                    disconnect();
                }
            }
        });
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration configuration) {
        if (instance == null) {
            instance = new VideoCastManager(context, configuration);
        }
        return instance;
    }

    public static VideoCastManager getInstance() {
        // Before initialize this returns null, unlike the library's, which throws
        // IllegalStateException.
        return instance;
    }

    // ---- consumers

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        videoConsumers.addIfAbsent(consumer);
        baseConsumers.addIfAbsent(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        videoConsumers.remove(consumer);
        baseConsumers.remove(consumer);
    }

    public void addBaseCastConsumer(BaseCastConsumer consumer) {
        baseConsumers.addIfAbsent(consumer);
    }

    public void removeBaseCastConsumer(BaseCastConsumer consumer) {
        baseConsumers.remove(consumer);
    }

    // ---- discovery and connection

    public void startCastDiscovery() {
        if (provider == null) {
            provider = new StandInProvider(context, configuration.applicationId);
            mediaRouter.addProvider(provider);
        }
    }

    public boolean isAnyRouteAvailable() {
        return mediaRouter.isRouteAvailable(selector, MediaRouter.AVAILABILITY_FLAG_IGNORE_DEFAULT_ROUTE);
    }

    public void addMediaRouterButton(MediaRouteButton button) {
        button.setRouteSelector(selector);
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null && item.getActionView() instanceof MediaRouteButton) {
            ((MediaRouteButton) item.getActionView()).setRouteSelector(selector);
        }
        return item;
    }

    public MediaRouter.RouteInfo getRouteInfo() {
        return route;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(MediaRouter.RouteInfo selected) {
        route = selected;
        connected = true;
        for (BaseCastConsumer c : baseConsumers) {
            c.onConnected();
        }
        for (VideoCastConsumer c : videoConsumers) {
            // The application metadata is always null and the session id fixed here; the library
            // passes the receiver's metadata and session id.
            c.onApplicationConnected(null, "stand-in-session", true);
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        for (BaseCastConsumer c : baseConsumers) {
            c.onDisconnectionReason(DISCONNECT_REASON_EXPLICIT);
        }
        connected = false;
        route = null;
        media = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        for (BaseCastConsumer c : baseConsumers) {
            c.onDisconnected();
        }
        if (mediaRouter.getSelectedRoute() != mediaRouter.getDefaultRoute()) {
            mediaRouter.getDefaultRoute().select();
        }
    }

    // ---- the stand-in device's media

    public void loadMedia(MediaInfo info, boolean autoPlay, int position, JSONObject customData) {
        checkConnectivity();
        media = info;
        activeTrackIds = new long[0];
        positionMs = position;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        setState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer c : videoConsumers) {
                    // The load always reports status 0, success, whatever the media; the library
                    // passes on the receiver's result.
                    c.onMediaLoadResult(0);
                    c.onRemoteMediaPlayerMetadataUpdated();
                    c.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }

    public void play() {
        checkRemoteMedia();
        setState(MediaStatus.PLAYER_STATE_PLAYING);
        notifyStatus();
    }

    public void pause() {
        checkRemoteMedia();
        positionMs = getCurrentMediaPosition();
        setState(MediaStatus.PLAYER_STATE_PAUSED);
        notifyStatus();
    }

    public void stop() {
        checkConnectivity();
        positionMs = 0;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        notifyStatus();
    }

    public void seek(int position) {
        checkRemoteMedia();
        positionMs = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
        notifyStatus();
    }

    public void queueClear(JSONObject customData) {
        checkConnectivity();
        media = null;
        positionMs = 0;
        idleReason = MediaStatus.IDLE_REASON_INTERRUPTED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        notifyStatus();
    }

    public int getPlaybackStatus() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getRemoteMediaInformation() {
        checkConnectivity();
        return media;
    }

    public boolean isRemoteMediaLoaded() {
        return connected && media != null;
    }

    public boolean isRemoteMediaPlaying() {
        checkConnectivity();
        return playerState == MediaStatus.PLAYER_STATE_PLAYING || playerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteMediaPaused() {
        checkConnectivity();
        return playerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    /**
     * Worked out here, unlike the library, which asks the remote player: 4,000 ms stored plus
     * 3,000 ms of playing gives 7,000, capped at the duration when one is known.
     */
    public long getCurrentMediaPosition() {
        checkConnectivity();
        long position = positionMs;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - playingSinceMs;
        }
        long duration = getMediaDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    public long getMediaDuration() {
        checkConnectivity();
        return media == null ? 0 : Math.max(0, media.getStreamDuration());
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    /**
     * The tracks the user chose become the stand-in device's active tracks.
     */
    public void notifyTracksSelectedListeners(java.util.List<com.google.android.gms.cast.MediaTrack> tracks) {
        long[] ids = new long[tracks.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = tracks.get(i).getId();
        }
        activeTrackIds = ids;
        notifyStatus();
    }

    public void setDisableLockScreenImage(boolean disabled) {
        lockScreenImageDisabled = disabled;
    }

    void setState(int state) {
        if (state == MediaStatus.PLAYER_STATE_PLAYING && playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
        playerState = state;
    }

    void notifyStatus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer c : videoConsumers) {
                    c.onRemoteMediaPlayerStatusUpdated();
                }
            }
        });
    }

    void checkConnectivity() {
        if (!connected) {
            throw new NoConnectionException("Not connected to a cast device");
        }
    }

    void checkRemoteMedia() {
        checkConnectivity();
        if (media == null) {
            throw new NoConnectionException("No media loaded on the cast device");
        }
    }

    /**
     * Publishes the stand-in receiver as a remote playback route for the receiver application.
     */
    public static class StandInProvider extends MediaRouteProvider {

        public StandInProvider(Context context, String applicationId) {
            super(context);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(CastMediaControlIntent.categoryForCast(applicationId));
            filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
            MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(STAND_IN_ROUTE_ID, "Stand-in cast device")
                    .setDescription("Ready to cast")
                    .addControlFilter(filter)
                    .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                    .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                    .setEnabled(true)
                    .setConnectionState(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED)
                    .build();
            setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
        }

        @Override
        public RouteController onCreateRouteController(String routeId) {
            return STAND_IN_ROUTE_ID.equals(routeId) ? new RouteController() { } : null;
        }
    }
}
