/*
 * Bridges player audio events to the AppSdk measurement SDK. init() or createSdkInstance builds
 * the SDK config from the BauerNielsenProtocol, registers this object as an audio listener and
 * creates the AppSdk; until then play, stop, end and loadMetadata return early because nielsenSdk
 * is null. Each relevant state change in audioEventReceived becomes play, stop or a pause of
 * playhead reporting. play sends the channel name, then the content metadata, then starts a
 * background PlayheadUpdater thread that reports a position every second. cleanUp unregisters the
 * listener, ends the session and drops the SDK and context.
 */
package com.renvolia.bauernielsen;

import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.StreamingApplication;

import app.media.Logger;
import app.playback.AudioEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class NielsenTracker implements AudioEventListener {

    /**
     * getInstance creates this only on the first call; later calls return it and ignore their
     * protocol argument.
     */
    public static NielsenTracker instance;
    // Player states that are reported to Nielsen
    public static List<StreamingApplication.PlayerState> playerStates;
    /**
     * Last state that passed the filter in audioEventReceived. IDLE is not in playerStates, so
     * after construction or cleanUp the first relevant event is never treated as a duplicate.
     */
    public StreamingApplication.PlayerState playerState = StreamingApplication.PlayerState.IDLE;
    public AppSdk nielsenSdk;
    public MainApplication appContext;
    public BauerNielsenProtocol protocol;
    /**
     * When true, the next PLAYING or UNMUTE_CALL_END ends the current SDK session before play()
     * starts a new one; end() clears it.
     */
    public boolean willSwitchContent;
    public PlayheadUpdater playheadUpdater;

    static {
        playerStates = new ArrayList<>();
        playerStates.add(StreamingApplication.PlayerState.BUFFERING);
        playerStates.add(StreamingApplication.PlayerState.PLAYING);
        playerStates.add(StreamingApplication.PlayerState.PAUSED);
        playerStates.add(StreamingApplication.PlayerState.STOPPED);
        playerStates.add(StreamingApplication.PlayerState.MUTE_FOR_CALL);
        playerStates.add(StreamingApplication.PlayerState.UNMUTE_CALL_END);
    }

    public NielsenTracker(BauerNielsenProtocol protocol) {
        // With a null protocol the field stays null, so createSdkInstance and every SDK call
        // become no-ops.
        if (protocol == null) return;
        this.protocol = protocol;
    }

    public static NielsenTracker getInstance(BauerNielsenProtocol protocol) {
        if (instance == null)
            instance = new NielsenTracker(protocol);
        return instance;
    }

    public final void createSdkInstance() throws JSONException {
        if (protocol == null) return;
        Logger.d("createNewNielsenInstance()");

        JSONObject appSdkConfig = new JSONObject()
                .put("appid", protocol.getNielsenAppId())
                .put("sfcode", protocol.getSfCode());

        final BauerNielsenProtocol.BuildType buildType = this.protocol.getBuildType();
        // Only a DEBUG build adds the nol_devDebug key to the config.
        if (buildType == BauerNielsenProtocol.BuildType.DEBUG)
            appSdkConfig.put("nol_devDebug", "DEBUG");

        appContext = protocol.getAppContext();
        // The listener is added before the AppSdk exists. An event arriving in between updates
        // playerState, but play or stop returns early on the null nielsenSdk.
        appContext.addAudioEventListener(this);

        Logger.d("appSdkConfig: " + appSdkConfig.toString(2));
        nielsenSdk = new AppSdk(appContext, appSdkConfig, new IAppNotifier() {
            @Override
            public void onAppSdkEvent(long timestamp, int eventCode, String info) {
                Logger.d(timestamp + "");
                Logger.d(eventCode + "");
                Logger.d(info + "");
            }
        });
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        if (event == null) { return; }

        Logger.d("audioEventReceived : " + event.state.name());
        // Ignored states leave playerState unchanged. PLAYING, then an ignored state, then PLAYING
        // again counts as no change and sends nothing. PLAYING followed by PAUSED calls stop(),
        // and PAUSED followed by PLAYING calls play() again.
        if (playerStates.contains(event.state)) {

            if (playerState == event.state) {
                Logger.d("State has not changed exit early");
                return;
            } else playerState = event.state;

        } else {
            Logger.d("Not a nielsen relevant state exit early");
            return;
        }

        switch (event.state) {
            case BUFFERING:
                // Buffering only halts playhead reports; the SDK session is not stopped, and the
                // next PLAYING restarts reports through play().
                stopPlayheadUpdates();
                break;
            case PLAYING:
            case UNMUTE_CALL_END:
                if (willSwitchContent)
                    end();
                play();
                break;
            case MUTE_FOR_CALL:
            case PAUSED:
            case STOPPED:
                stop();
                break;
        }
    }

    public void cleanUp() {
        if (appContext != null)
            appContext.removeAudioEventListener(this);
        // end() must run before nielsenSdk is cleared, since it returns early once nielsenSdk is
        // null.
        end();
        playerState = StreamingApplication.PlayerState.IDLE;
        nielsenSdk = null;
        appContext = null;
    }

    public void end() {
        Logger.d("end()");
        if (nielsenSdk == null) return;
        stopPlayheadUpdates();
        nielsenSdk.end();
        // Cleared only after the SDK end call; when nielsenSdk is null the early return leaves the
        // flag set.
        willSwitchContent = false;

    }

    public String getOptOutUrl() {
        if (nielsenSdk == null) return null;
        return nielsenSdk.userOptOutURLString();
    }

    public void init() {
        try {
            createSdkInstance();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadMetadata() throws JSONException {
        // isAudio is sent as "true" or "false" and isfullepisode as "y" or "n". A null stationType
        // is sent as CUSTOM's ordinal 0, and missing metadata sends an empty object.
        if (nielsenSdk == null || protocol == null) return;

        JSONObject jsonObject;
        final ContentMetadata contentMetaData = protocol.getContentMetaData();

        if (contentMetaData == null)
            jsonObject = new JSONObject();
        else {

            jsonObject = new JSONObject()
                    .put("type", contentMetaData.type)
                    .put("isAudio", String.valueOf(contentMetaData.isAudio))
                    .put("assetid", contentMetaData.assetId)
                    .put("program", contentMetaData.program)
                    .put("title", contentMetaData.title)
                    .put("length", contentMetaData.length)
                    .put("airdate", contentMetaData.airDateStr)
                    .put("scheduledEndDate", contentMetaData.scheduledEndDateStr)
                    .put("isfullepisode", contentMetaData.isfullepisode ? "y" : "n")
                    .put("adloadtype", contentMetaData.adLoadType);

            ContentMetadata.StationType stationType = contentMetaData.stationType;
            if (stationType == null)
                stationType = ContentMetadata.StationType.CUSTOM;

            jsonObject.put("stationType", stationType.ordinal())
                    .put("stationId", contentMetaData.stationId)
                    .put("subbrand", contentMetaData.subBrand);
        }

        Logger.d("jsonObject: " + jsonObject.toString(2));
        nielsenSdk.loadMetadata(jsonObject);
    }

    public void play() {

        Logger.d("play()");
        if (nielsenSdk == null || protocol == null) return;

        try {
            String channelName = protocol.getStationId();
            JSONObject jsonObject;

            if (channelName == null)
                jsonObject = new JSONObject();
            else {
                Logger.d("channelName: " + channelName);
                jsonObject = new JSONObject().put("channelName", channelName);
            }

            // play is sent before the metadata is loaded. A JSONException from either is logged,
            // and playhead updates still start.
            nielsenSdk.play(jsonObject);
            loadMetadata();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startPlayheadUpdates();
    }

    public void setWillSwitchContent(boolean willSwitchContent) {
        this.willSwitchContent = willSwitchContent;
    }

    public void stop() {
        Logger.d("stop()");
        if (nielsenSdk == null) return;
        stopPlayheadUpdates();
        nielsenSdk.stop();
    }

    private void startPlayheadUpdates() {
        Logger.d("startPlayheadUpdates()");
        // A thread is started only when there is no updater or the current one has stopped, so
        // repeated play() calls while updates run reuse the running thread.
        if (playheadUpdater == null || !playheadUpdater.running) {
            playheadUpdater = new PlayheadUpdater(1000);
            Thread runner = new Thread(playheadUpdater);
            runner.start();
        }
    }

    public final void stopPlayheadUpdates() {
        Logger.d("stopPlayheadUpdates()");
        if (playheadUpdater == null) return;
        // The worker sees the flag only after its current sleep of up to 1000 ms, then exits
        // without another report. Dropping the reference lets a later play() start a fresh
        // updater.
        playheadUpdater.running = false;
        playheadUpdater = null;
    }

    // Reports the playhead position to the SDK repeatedly until stopped
    public class PlayheadUpdater implements Runnable {

        public boolean running = true;
        private long updateDelayMillis;

        public PlayheadUpdater(long updateDelayMillis) {
            this.updateDelayMillis = updateDelayMillis;
        }

        @Override
        public void run() {
            while (running) {
                updatePlayheadPosition();

                try {
                    // An interrupt is caught and logged and the loop continues, so only clearing
                    // running ends it.
                    Thread.sleep(updateDelayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            running = false;
        }
    }

    private void updatePlayheadPosition() {
        Logger.d("updatePlayheadPosition()");
        if (nielsenSdk == null) return;

        // Live streams report wall-clock seconds, on-demand reports position in seconds
        long position = -1;
        if (appContext != null) {
            // isPlaying is checked first, so it takes precedence over the on-demand checks. Live:
            // currentTimeMillis 1_000_123_456 gives 1_000_123. On demand: a position of 95_400 ms
            // gives 95, truncated by integer division.
            if (appContext.isPlaying()) position = System.currentTimeMillis() / 1000;
            else if (appContext.isOnDemandPlaying() || appContext.isOnDemandPaused()) {
                position = appContext.getOnDemandPosition() / 1000;
            }
        }

        // When neither branch applies, or appContext is null, position stays -1 and nothing is
        // sent.
        if (position >= 0)
            nielsenSdk.setPlayheadPosition(position);
    }
}
