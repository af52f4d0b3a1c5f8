/*
 * Decorates stream URLs for live and on-demand playback and passes live player state changes to
 * the Obleno ad stream manager. Until initObleNo has created the stream manager, isInitialised is
 * false and both decorate methods give the listener decorateUrlDefault's result directly. Once it
 * is initialised, play receives the cleaned URL with consent. The SDK's willStartPlayingUrl
 * callback then rewrites the platform tag and hands the result to the listener stored by the last
 * decorate call, choosing the method by currentAudioType. Audio events from the app pause, resume
 * or stop the SDK stream for live audio.
 */
package com.bratebex.listen.model;

import obleno.config.OblenoSdkConfig;

import app.api.ListenUrls;
import app.api.SerendipityManager;
import app.playback.AudioEventListener;
import app.playback.UrlDecorationListener;
import app.playback.UrlDecorator;

import android.net.Uri;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.ad.core.adBaseManager.AdBaseManager;
import com.ad.core.streaming.AdManagerStreamingSettings;
import com.ad.core.streaming.AdStreamManager;
import com.ad.core.streaming.DvrBufferInfo;
import com.obleno.common.AdPlayer;
import com.obleno.common.macro.PlayerCapabilities;
import com.obleno.common.macro.PlayerState;
import com.obleno.common.video.AdVideoState;
import com.obleno.core.privacy.GDPRConsent;
import com.obleno.core.streaming.OblenoAdStreamManager;
import com.obleno.sdk.OblenoSDK;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * Singleton that wires the Obleno SDK into playback: it decorates live and on-demand stream URLs
 * and acts as the SDK's AdPlayer, whose player methods are no-op stubs.
 */
public class OblenoManager implements AdPlayer, AudioEventListener, UrlDecorator {
    private static final String TAG = "ADSWManager";
    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    private static OblenoManager instance = null;
    /**
     * Read once at construction; every config lookup below goes through this reference's initFeed
     * and globalConfigFeed.
     */
    private ListenMainApplication app = ListenMainApplication.getInstance();
    /**
     * Null until initObleNo reaches the constructor call, and isInitialised tests exactly this
     * field, so a setup failure before that point keeps decoration on the default path.
     */
    private OblenoAdStreamManager adStreamManager = null;
    /**
     * Replaced by each decorate call, so the SDK callback delivers the decorated URL to whichever
     * listener was stored last.
     */
    private UrlDecorationListener urlDecoratedListener;
    /**
     * Decides which listener method willStartPlayingUrl calls; it is LIVE until the first
     * on-demand decoration.
     */
    private AudioEvent.AudioType currentAudioType = AudioEvent.AudioType.LIVE;

    public static OblenoManager getInstance() {
        if (instance == null) {
            instance = new OblenoManager();
        }
        return instance;
    }

    // Initialises the Obleno SDK and the stream manager once, if enabled
    public void initObleNo() {
        // Setup runs only while no stream manager exists and config enables the SDK. After a
        // successful run, isInitialised short-circuits any later call.
        if (!isInitialised() && isEnabled()) {
            if (isInitialised()) {
            }

            // When Sourcepoint is enabled, having any consent string counts as GDPR granted.
            // Otherwise the feed's oblenoGdpr flag decides.
            if (SourcepointManager.getInstance().isEnabled()) {
                OblenoSDK.INSTANCE.setGdprConsent(SourcepointManager.getInstance().getConsent() != null ? GDPRConsent.GRANTED : GDPRConsent.DENIED);
            } else {
                OblenoSDK.INSTANCE.setGdprConsent(isGDPR() ? GDPRConsent.GRANTED : GDPRConsent.DENIED);
            }

            // Any exception during SDK setup is printed and swallowed instead of being thrown to
            // the caller.
            try {
                String companyID = app.initFeed.settingsItem.oblenoInstallId;
                String recipeID = app.initFeed.settingsItem.oblenoPlayerId;
                // isEnabled has already required both the install id and the player id to be
                // non-empty.
                OblenoSDK.INSTANCE.initialize(
                        app,
                        new OblenoSdkConfig(
                                app.initFeed.settingsItem.oblenoInstallId,
                                app.initFeed.settingsItem.oblenoPlayerId
                        )
                );

                // This manager is given to the SDK as its ad player, which is why it implements
                // the AdPlayer methods below.
                AdManagerStreamingSettings.Builder streamSettinsg = new AdManagerStreamingSettings.Builder();
                streamSettinsg.adPlayerInstance(this);
                adStreamManager = new OblenoAdStreamManager(streamSettinsg.build());
                // Registers the callback that receives the decorated URL; without it, play would
                // never reach the UrlDecorationListener.
                adStreamManager.addListener(adStreamManagerListener);
                // Subscribes to app audio events so audioEventReceived can pause, resume and stop
                // the SDK stream.
                app.addAudioEventListener(this);
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

        if (isInitialised()) {
        }
    }

    /**
     * Only willStartPlayingUrl does any work; the other callbacks are empty.
     */
    private final AdStreamManager.Listener adStreamManagerListener = new AdStreamManager.Listener() {
        @Override
        public void willStartPlayingUrl(AdStreamManager adStreamManager, Uri decoratedUri) {
            if (decoratedUri != null) {
            }
            String decoratedUrl = decoratedUri.toString();
            currentAudioType.name();

            // Android Auto takes precedence over a connected Chromecast. Example: a URL containing
            // playerId=BMUK_Android becomes playerId=BMUK_AndroidAuto under Android Auto. replace
            // changes every occurrence, not just the first.
            if (app.isAndroidAutoEnabled()) {
                decoratedUrl = decoratedUrl.replace("BMUK_Android", "BMUK_AndroidAuto");
            } else if (AimChromecast.getInstance().isConnected()) {
                decoratedUrl = decoratedUrl.replace("BMUK_Android", "BMUK_Chromecast");
            }

            logStreamUrlParams(decoratedUrl);

            // LIVE goes to the live method; any other recorded type, in practice ON_DEMAND, goes
            // to the on-demand method.
            if (currentAudioType == AudioEvent.AudioType.LIVE) {
                urlDecoratedListener.onLiveUrlDecorated(decoratedUrl);
            } else {
                urlDecoratedListener.onOnDemandUrlDecorated(decoratedUrl);
            }
        }

        @Override
        public void adBreakStarted(AdStreamManager adStreamManager, AdBaseManager adBaseManager) {

        }

        @Override
        public void adBreakEnded(AdStreamManager adStreamManager, AdBaseManager adBaseManager) {

        }

        @Override
        public void didPausePlayingUrl(AdStreamManager adStreamManager, Uri decoratedUri) {

        }


        @Override
        public void didResumePlayingUrl(AdStreamManager adStreamManager, Uri decoratedUri) {

        }


        @Override
        public void didFinishPlayingUrl(AdStreamManager adStreamManager, Uri decoratedUri) {

        }

        @Override
        public void onError(AdStreamManager adStreamManager, Error error) {

        }

        @Override
        public void onMetadataChanged(AdStreamManager adStreamManager, MetadataItem metadataItem) {

        }

        @Override
        public void onDvrMetadataReceived(AdStreamManager adStreamManager, DvrBufferInfo dvrBufferInfo) {

        }

    };

    private String decorateUrlDefault(String url) {
        StringBuilder sb = new StringBuilder(url);
        try {
            if (!url.contains("aw_0_1st.playerId=")) {
                if (url.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                sb.append("aw_0_1st.playerId=");
                if (app.initFeed.settingsItem.oblenoPlayerId != null) {
                    sb.append(app.initFeed.settingsItem.oblenoPlayerId);
                } else {
                    sb.append("BMUK_Android");
                }
                sb.append("&");
                sb.append("aw_0_1st.skey=");
                sb.append(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            // Discards the partly appended builder so the caller never gets half a parameter.
            sb = new StringBuilder(url);
        }

        return sb.toString();
    }

    /**
     * The only outward effect is app.logUserAgent. HttpUrl.parse returns null for a URL it
     * rejects, and the resulting exception is swallowed, so logging never interrupts decoration.
     */
    private void logStreamUrlParams(String url) {
        try {
            HttpUrl uri = HttpUrl.parse(url);
            String scheme = uri.scheme();
            String host = uri.host();
            String path = uri.encodedPath();
            Set<String> keys = uri.queryParameterNames();
            List<String> keysArr = new ArrayList<>(keys);
            for (int i = 0; i < keysArr.size(); i++) {
                String key = keysArr.get(i);
                List<String> values = uri.queryParameterValues(key);
                String value = Uri.encode(String.valueOf(Uri.decode(String.valueOf(values.get(values.size() - 1)))));
            }
            app.logUserAgent();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private String cleanUrl(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            HttpUrl uri = HttpUrl.parse(url);
            String scheme = uri.scheme();
            String host = uri.host();
            String path = uri.encodedPath();
            Set<String> keys = uri.queryParameterNames();
            sb.append(scheme);
            sb.append("://");
            sb.append(host);
            sb.append(path);
            List<String> keysArr = new ArrayList<>(keys);
            for (int i = 0; i < keysArr.size(); i++) {
                // The first kept parameter opens the query with ? and each later one is joined
                // with &, so a URL without parameters gets no ?.
                if (i == 0) {
                    sb.append("?");
                } else {
                    sb.append("&");
                }
                String key = keysArr.get(i);
                List<String> values = uri.queryParameterValues(key);
                sb.append(key);
                sb.append("=");
                String value = Uri.encode(String.valueOf(Uri.decode(String.valueOf(values.get(values.size() - 1)))));
                sb.append(value);
            }
        } catch (Exception e) {
            e.getMessage();
            return url;
        }
        return sb.toString();
    }

    /**
     * Appends with "&" when the URL already has a query string, and with "?" otherwise. A live URL
     * may reach here without any parameters.
     */
    private String addConsent(String url) {
        // Consent is added only when this manager and Sourcepoint are both enabled and the consent
        // string is non-null; otherwise the URL passes through unchanged.
        if (isEnabled() && SourcepointManager.getInstance().isEnabled()) {
            String consent = SourcepointManager.getInstance().getConsent();
            if (consent != null) {
                url = url + (url.contains("?") ? "&" : "?") + "aw_0_req.userConsentV2=" + consent;
            }
        }
        return url;
    }

    /**
     * Each addition after streamParams starts with &, so the result relies on the URL or
     * streamParams already carrying a query. Because url is reassigned step by step, an exception
     * keeps everything appended before it, and that partial URL is returned.
     */
    private String decorateOnDemandUrl(String url, String showId, String mediaId) {
        try {
            url += app.initFeed.settingsItem.streamParams;

            String streamUrl = app.initFeed.settingsItem.streamParams;

            url = url + "&aw_0_1st.episodeid=" + mediaId;
            url = url + "&aw_0_1st.collectionid=" + showId;

            // Only premium users in the NO region get aw_0_1st.d_a=true.
            if ((ListenUrls.getRegionCode().equals("NO")) && (app.isUserPremium())) {
                url = url + "&aw_0_1st.d_a=true";
            }

            // Seconds since the epoch, cast to int. Both skey parameters share this value and each
            // is added only if the URL lacks it; decorateUrlDefault uses milliseconds instead.
            int unixTime = (int) (System.currentTimeMillis() / 1000L);
            if (!url.contains("&skey=")) {
                url = url + "&skey=" + unixTime;
            }
            if (!url.contains("&aw_0_1st.skey=")) {
                url = url + "&aw_0_1st.skey=" + unixTime;
            }

            // Segment strings from both managers are appended as returned, with no separator added
            // here.
            if (WelredorManager.getInstance().isEnabled()) {
                url = url + WelredorManager.getInstance().getSegmentsParameterEncoded();
            }

            if (SerendipityManager.getInstance().isEnabled()) {
                url = url + SerendipityManager.getInstance().getSegmentsParameterEncoded();
            }

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        return url;
    }

    @Override
    public double getCurrentTime() {
        // Reports wall-clock milliseconds to the SDK rather than a playback position.
        return System.currentTimeMillis();
    }

    @Override
    public Double getDuration() {
        // A zero duration is reported for every stream, live or on demand.
        return 0.0;
    }

    @Override
    public void audioEventReceived(AudioEvent audioEvent) {
        AudioEvent.AudioType type = audioEvent.type;
        if (type == AudioEvent.AudioType.LIVE || type == AudioEvent.AudioType.LIVE_SEEKABLE) { // IF Live
            // Only LIVE and LIVE_SEEKABLE events reach here. PLAYING resumes the SDK stream only
            // while the app reports live playback as paused, STOPPED stops it, PAUSED breaks out
            // of the switch to the pause below, and any other state is ignored.
            switch (audioEvent.state) {
                case PLAYING: { // RESUME IF WAS PAUSED
                    if ((isEnabled()) && (app.isLivePaused())) {
                        adStreamManager.resume();
                    }
                    return;
                }
                case STOPPED: // STOP
                    if (isEnabled()) {
                        adStreamManager.stop();
                    }
                    return;
                case PAUSED:
                    break;
                default:
                    return;
            }

            if (isEnabled() && isInitialised()) {
                adStreamManager.pause();
            }
        }
    }

    /**
     * The listener and the LIVE type are stored before anything else because the SDK callback
     * reads both. With the SDK ready, the cleaned URL plus consent goes to play and the listener
     * is called from willStartPlayingUrl. If play throws, or the SDK is not ready, the listener
     * gets the default decoration directly.
     */
    @Override
    public void decorateLiveUrl(String url, UrlDecorationListener listener) {
        urlDecoratedListener = listener;
        currentAudioType = AudioEvent.AudioType.LIVE;
        url = cleanUrl(url);

        if (isInitialised()) {
            try {
                logStreamUrlParams(addConsent(url));
                adStreamManager.play(addConsent(url));
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                listener.onLiveUrlDecorated(decorateUrlDefault(url));
            }
        } else {
            try {
                listener.onLiveUrlDecorated(decorateUrlDefault(url));
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
        }

    }

    /**
     * True once initObleNo has created the stream manager; nothing in this class sets it back to
     * null.
     */
    public boolean isInitialised() {
        return adStreamManager != null;
    }

    /**
     * Enabled only when an init feed exists, the global oblenoEnabled value is absent or exactly
     * "true", and both the player id and the install id are non-empty. A missing config key
     * therefore counts as enabled, while "TRUE" or "false" disables, because equals is
     * case-sensitive.
     */
    public boolean isEnabled() {
        boolean enabled = false;

        String oblenoEnabled = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "oblenoEnabled");
        InitFeed oInitFeed = app.initFeed;

        if (oInitFeed != null && (oblenoEnabled == null || oblenoEnabled.equals("true"))) {
            String playerId = app.initFeed.settingsItem.oblenoPlayerId;
            if (playerId != null && !playerId.isEmpty()) {
                String companyId = app.initFeed.settingsItem.oblenoInstallId;
                if (companyId != null && !companyId.isEmpty()) {
                    enabled = true;
                }
            }
        }

        return enabled;
    }

    /**
     * False when the init feed or its settings are missing, otherwise the feed's oblenoGdpr flag;
     * initObleNo consults it only when Sourcepoint is disabled.
     */
    public boolean isGDPR() {
        boolean isGdpr = false;

        InitFeed initFeed = app.initFeed;
        if (initFeed != null && initFeed.settingsItem != null) {
            isGdpr = initFeed.settingsItem.oblenoGdpr;
        }

        return isGdpr;
    }

    /**
     * Forwards the player's stream URL and title to the SDK, stamped with the current
     * milliseconds, only when enabled and initialised. Keys absent from the map are skipped, so a
     * map with neither key sends an empty list.
     */
    public void onMetaData(HashMap<String, String> metaDataHashMap) {
        metaDataHashMap.toString();
        if (isEnabled() && isInitialised()) {
            ArrayList<MetadataItem> metaList = new ArrayList<>();
            if (metaDataHashMap.containsKey("streamUrl")) {
                metaList.add(new MetadataItem("url", metaDataHashMap.get("streamUrl")));
            }
            if (metaDataHashMap.containsKey("streamTitle")) {
                metaList.add(new MetadataItem("url", metaDataHashMap.get("streamTitle")));
            }
            adStreamManager.onMetadataFromPlayer(metaList, System.currentTimeMillis());
        }
    }

    public void setUrlDecorationListener() {
        app.setUrlDecorationListener(this);
    }

    /**
     * Needs app.currentOnDemand to hold an AudibleOnDemandItem, because its show and id are read
     * without a null guard. The show name is looked up to get its numeric id, and when no show
     * matches, the name itself becomes the collection id. Example: show "Morning" with id 42 gives
     * collectionid=42, and an unknown show gives collectionid=Morning.
     */
    @Override
    public void decorateOnDemandUrl(String url, UrlDecorationListener listener) {
        urlDecoratedListener = listener;
        currentAudioType = AudioEvent.AudioType.ON_DEMAND;

        AudibleOnDemandItem audibleOnDemandItem = (AudibleOnDemandItem) app.currentOnDemand;
        if (audibleOnDemandItem != null) {
        }

        ShowItem streamItem = app.showsFeed.getShowItemByName(audibleOnDemandItem.show);
        String streamId = streamItem != null ? String.valueOf(streamItem.getId()) : audibleOnDemandItem.show;
        url = decorateOnDemandUrl(url, streamId, audibleOnDemandItem.id);
        // Cleaning runs after decoration, so if streamParams repeats a key already in the URL,
        // only the last value survives.
        url = cleanUrl(url);

        if (isInitialised()) {
            try {
                adStreamManager.play(addConsent(url));
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
                listener.onOnDemandUrlDecorated(decorateUrlDefault(url));
            }
        } else {
            listener.onOnDemandUrlDecorated(decorateUrlDefault(url));
        }

    }

    /**
     * Does nothing when the SDK was never initialised.
     */
    public void stop() {
        if (isInitialised()) {
            adStreamManager.stop();
        }
    }

    /**
     * Listeners passed by the SDK are not stored, so the SDK gets no player events through this
     * interface; its view of the stream comes from the play, pause, resume, stop and
     * onMetadataFromPlayer calls above.
     */
    @Override
    public void addListener(Listener listener) {

    }

    @Override
    public void removeListener(Listener listener) {

    }

    /**
     * SDK code asking for player status receives null.
     */
    @Override
    public Status status() {
        return null;
    }

    @Override
    public void enqueue(@NonNull String url, int position) {

    }

    @Override
    public void dequeue(int position) {

    }

    @Override
    public boolean getCacheAssetsHint() {
        return false;
    }

    @Override
    public void setCacheAssetsHint(boolean cacheAssetsHint) {

    }

    @Override
    public boolean getEnqueueEnabledHint() {
        return false;
    }

    @Override
    public void setEnqueueEnabledHint(boolean b) {

    }

    @Override
    public float getVolume() {
        // Volume is reported as 0 whatever the app player's level is.
        return 0;
    }

    @Override
    public void setVolume(float v) {

    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void load(@NonNull String s) {

    }

    @Override
    public void seekToTrackEnd() {

    }

    @Override
    public String getName() {
        // Name, version, capabilities and state are all reported as null rather than as empty
        // values.
        return null;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public List<PlayerCapabilities> getPlayerCapabilities() {
        return null;
    }

    @Override
    public List<PlayerState> getPlayerState() {
        return null;
    }

    @Override
    public void setVideoState(@NonNull AdVideoState adVideoState) {

    }

    @Override
    public void setVideoSurface(@Nullable Surface surface) {

    }

    @Override
    public void clearVideoSurface(@Nullable Surface surface) {

    }

    @Override
    public boolean isBufferingWhilePaused() {
        // Tells the SDK that paused playback never buffers.
        return false;
    }
}
