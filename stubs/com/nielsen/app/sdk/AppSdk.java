package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * Plain stand-in for Nielsen's AppSdk (the measurement SDK is not served and its service is not
 * rebuilt): it keeps the configuration, the loaded metadata, the play state and the playhead, and
 * measures nothing.
 */
public class AppSdk {

    public final Context context;
    public final JSONObject config;
    public final IAppNotifier notifier;
    public JSONObject metadata;
    public JSONObject channel;
    public boolean playing;
    public long playhead = -1;

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.context = context;
        this.config = config;
        this.notifier = notifier;
    }

    public void loadMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public void play(JSONObject channel) {
        this.channel = channel;
        playing = true;
    }

    public void setPlayheadPosition(long position) {
        playhead = position;
    }

    public void stop() {
        playing = false;
    }

    public void end() {
        playing = false;
        metadata = null;
    }

    public String userOptOutURLString() {
        // Null here; Nielsen's SDK gives the opt-out page URL.
        return null;
    }
}
