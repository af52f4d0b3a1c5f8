package analytics;

import android.app.Activity;
import android.content.Context;

import com.renvolia.framework.analytics.AudioMode;

import advert.XmlConfigFeed;
import app.media.Logger;

/**
 * The app's analytics: MainApplication creates it once the config has loaded, and the player,
 * adverts and screens report to it. It hands the events to the AIM analytics queue
 * (AnalyticsEvents), which the config turns on by naming its queue in
 * {@code <analytics aimAnalyticsQueueUrl="..."/>}; without one, aimAnalytics stays null and
 * nothing is sent.
 */
public class AnalyticsManager {
    public Context context;
    public XmlConfigFeed config;
    /**
     * Null until configureAnalytics finds a queue URL; every send checks it first.
     */
    public AnalyticsEvents aimAnalytics = null;
    public String appName = null;
    public String stationName = null;
    public AudioMode currentAudioMode = AudioMode.DEFAULT_MODE;
    private boolean standardEvents = false;
    private long streamStartTime = 0;
    /**
     * 0 means not started, and secondsSince then reports 0.
     */
    private long onDemandStartTime = 0;

    public AnalyticsManager(Context context, XmlConfigFeed config) {
        this.context = context;
        this.config = config;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** Sets up the AIM analytics queue that the config names and records the app's start. */
    public void configureAnalytics() {
        String queueUrl = config != null ? config.getValue("analytics", "aimAnalyticsQueueUrl") : null;
        // An empty URL is treated like a missing one.
        if (queueUrl == null || queueUrl.isEmpty()) {
            Logger.d("ANA no analytics queue configured");
            return;
        }
        aimAnalytics = new AnalyticsEvents(queueUrl, context);
        aimAnalytics.startDispatch();
        // appStart is queued only after dispatch has started.
        aimAnalytics.appStart(appVersion(), appName);
    }

    private String appVersion() {
        try {
            // Any failure to read the version gives an empty string instead.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public void setStandardEvents(boolean standardEvents) {
        this.standardEvents = standardEvents;
    }

    public boolean getStandardEventsEnabled() {
        return standardEvents;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setCurrentAudioMode(AudioMode mode) {
        currentAudioMode = mode;
    }

    public void sendAnalyticsStop() {
        if (aimAnalytics != null) {
            // appStop is queued before dispatch stops.
            aimAnalytics.appStop();
            aimAnalytics.stopDispatch();
        }
    }

    public void sendAnalyticsStreamStart(String name) {
        // The start time is recorded even without a queue.
        streamStartTime = System.currentTimeMillis();
        if (aimAnalytics != null) {
            aimAnalytics.streamStart(name, currentAudioMode);
        }
    }

    /** Reports the seconds since the stream started. */
    public void sendAnalyticsStreamStop(String id) {
        if (aimAnalytics != null) {
            aimAnalytics.streamStop(secondsSince(streamStartTime), currentAudioMode);
        }
    }

    public void sendAnalyticsStreamError(String errorCode) {
        if (aimAnalytics != null) {
            aimAnalytics.streamError(errorCode, stationName, currentAudioMode);
        }
    }

    public void sendAnalyticsOnDemandStart(String url) {
        onDemandStartTime = System.currentTimeMillis();
        if (aimAnalytics != null) {
            aimAnalytics.podcastStart(url, currentAudioMode);
        }
    }

    public void sendAnalyticsOnDemandStop(String url) {
        if (aimAnalytics != null) {
            aimAnalytics.podcastStop(secondsSince(onDemandStartTime), currentAudioMode);
        }
    }

    public void sendVolumeUp(float volume) {
        if (aimAnalytics != null) {
            aimAnalytics.volumeUp(volume);
        }
    }

    public void sendVolumeDown(float volume) {
        if (aimAnalytics != null) {
            aimAnalytics.volumeDown(volume);
        }
    }

    public void sendAnalyticsAdvertAppear(String advertId) {
        if (aimAnalytics != null) {
            aimAnalytics.advertAppear(advertId);
        }
    }

    public void sendAnalyticsAdvertClick(String advertId, String target) {
        if (aimAnalytics != null) {
            aimAnalytics.advertClick(advertId, target);
        }
    }

    public void sendAnalyticsPageView(String pageName, String referrer) {
        if (aimAnalytics != null) {
            aimAnalytics.pageDidAppear(pageName);
        }
    }

    /** The AIM queue has no free-form events; these are only logged. */
    public void sendAnalyticsEvent(String category, String action, String label, long value) {
        Logger.d("ANA event " + category + "/" + action + "/" + label + "=" + value);
    }

    public void sendAnalyticsStopActivity(Activity activity) {
        if (aimAnalytics != null) {
            // The page name is the package name, a dot and the activity's simple class name.
            aimAnalytics.pageWillDisappear(activity.getPackageName() + "." + activity.getClass().getSimpleName());
        }
    }

    private static String secondsSince(long start) {
        // Integer division truncates: a start 90,500 ms ago gives "90".
        return String.valueOf(start > 0 ? (System.currentTimeMillis() - start) / 1000 : 0);
    }
}
