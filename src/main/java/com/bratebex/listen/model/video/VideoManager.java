/*
 * Holds the app's current video events, grouped as a first featured event and featured, livestream
 * and on-demand lists, and fills Android views from them. startVideoEventsFeed configures a
 * VideoEventFeed, registers this manager as its observer and starts it. Each feed notification
 * runs update, which copies the feed's four groupings into the fields and then notifies this
 * manager's own observers. Screens read the groupings through the getters, getMoreEvents and the
 * has checks, and pass a container and an event to updateHeading or updateLiveStreamStatus to
 * render it.
 */
package com.bratebex.listen.model.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;

import app.res.IdRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.api.ListenUrls;

public class VideoManager extends Observable implements Observer {
    private static final String TAG = "VideoManager";

    private static final int SECONDS_IN_AN_HOUR = 60 * 60;
    private static final int SECONDS_IN_A_WEEK = SECONDS_IN_AN_HOUR * 24 * 7;
    /**
     * The feed refreshes once per hour, which is 60 * 60 = 3600 seconds.
     */
    private static final int VIDEO_EVENTS_FEED_UPDATE_INTERVAL_SECS = SECONDS_IN_AN_HOUR;

    // Singleton pattern.
    private static VideoManager instance = null;

    // Main app.
    private ListenMainApplication app;

    /**
     * Starts false, and only setEnabled changes it.
     */
    private boolean enabled = false;

    // Video event feed.
    private VideoEventFeed videoEventFeed;

    // The first (featured) event and featured events.
    private VideoEventItem firstFeaturedEvent;
    /**
     * On each feed update this list is replaced by the feed's list, not merged with it.
     */
    private List<VideoEventItem> featuredEvents;

    // Livestream events.
    private List<VideoEventItem> livestreamEvents;

    // On demand events.
    private List<VideoEventItem> onDemandEvents;

    /**
     * The lists start empty and the first featured event starts null, so the getters and has
     * checks give empty results until the first feed update.
     */
    public VideoManager() {
        this.videoEventFeed = new VideoEventFeed();
        this.firstFeaturedEvent = null;
        this.featuredEvents = new ArrayList<VideoEventItem>();
        this.livestreamEvents = new ArrayList<VideoEventItem>();
        this.onDemandEvents = new ArrayList<VideoEventItem>();

        this.app = ListenMainApplication.getInstance();
    }

    /**
     * Returns the singleton instance.
     */
    public static VideoManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /**
     * The lookup by guid goes to the feed, not to this manager's lists.
     */
    public VideoEventItem getEvent(String guid) {
        return this.videoEventFeed.getEvent(guid);
    }

    public List<VideoEventItem> getFeaturedEvents() {
        return featuredEvents;
    }

    public VideoEventItem getFirstFeaturedEvent() {
        return firstFeaturedEvent;
    }

    public List<VideoEventItem> getLivestreamEvents() {
        return livestreamEvents;
    }

    /*
     * Returns events excluding an event.
     */
    public List<VideoEventItem> getMoreEvents(VideoEventItem exclude) {
        // Events are added in order: first featured, then livestreams, then on-demand. Exclude and
        // anything already added are skipped, so an event in several groups appears once, at its
        // earliest position. Example: first featured A, livestreams [A, B], on-demand [B, C] and
        // exclude C give [A, B].
        List<VideoEventItem> moreEvents = new ArrayList<VideoEventItem>();

        // First featured event.
        if (this.firstFeaturedEvent != null && !exclude.equals(this.firstFeaturedEvent)) {
            moreEvents.add(this.firstFeaturedEvent);
        }

        // Livestreams.
        for (VideoEventItem tmpEvent : this.livestreamEvents) {
            // contains compares with equals, so events equal to one already added are dropped.
            if (!tmpEvent.equals(exclude) && !moreEvents.contains(tmpEvent)) {
                moreEvents.add(tmpEvent);
            }
        }

        // On demand items.
        for (VideoEventItem tmpEvent : this.onDemandEvents) {
            if (!tmpEvent.equals(exclude) && !moreEvents.contains(tmpEvent)) {
                moreEvents.add(tmpEvent);
            }
        }

        return moreEvents;
    }

    public List<VideoEventItem> getOnDemandEvents() {
        return onDemandEvents;
    }

    public boolean hasFeaturedEvents() {
        if (this.featuredEvents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasFirstFeaturedEvent(boolean mustBeLive) {
        // With mustBeLive false, any first featured event counts. With mustBeLive true, the event
        // must also report isLive.
        if (this.firstFeaturedEvent != null && (!mustBeLive || this.firstFeaturedEvent.isLive())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasLivestreamEvents() {
        if (this.livestreamEvents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasOnDemandEvents() {
        if (this.onDemandEvents.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(String enabled) {
        // Only the exact lowercase string "true" enables; null, "TRUE" or any other text disables.
        this.enabled = (enabled != null && enabled.equals("true"));
    }

    /**
     * Starts the video events feed.
     */
    public void startVideoEventsFeed() {
        // Stopping first means a repeat call restarts the feed with the settings below.
        this.videoEventFeed.stopFeed();
        this.videoEventFeed.setUpdateInterval(VIDEO_EVENTS_FEED_UPDATE_INTERVAL_SECS);
        this.videoEventFeed.setMaxLoadErrors(0);
        // Paired with deleteObserver in stopVideoEventsFeed, which stops update from being called.
        this.videoEventFeed.addObserver(this);
        ListenUrls.getVideoEventsUrl();
        // The URL is set after the interval and error settings and before startFeed, so the feed
        // starts fully configured.
        this.videoEventFeed.setUrl(ListenUrls.getVideoEventsUrl());
        this.videoEventFeed.startFeed();
    }

    public void stopVideoEventsFeed() {
        this.videoEventFeed.stopFeed();
        this.videoEventFeed.deleteObserver(this);
    }

    public int totalLivestreamEvents() {
        // Guards against null, since update stores whatever list the feed returns, including null.
        return livestreamEvents != null ? livestreamEvents.size() : 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other observable are ignored.
        if (observable == this.videoEventFeed) {
            this.firstFeaturedEvent = this.videoEventFeed.getFirstFeaturedEvent();

            this.featuredEvents = this.videoEventFeed.getFeaturedEvents();
            if (this.featuredEvents != null) {
                this.featuredEvents.size();
            }

            this.livestreamEvents = this.videoEventFeed.getLivestreamEvents();
            if (this.livestreamEvents != null) {
                this.livestreamEvents.size();
            }

            this.onDemandEvents = this.videoEventFeed.getOnDemandEvents();
            if (this.onDemandEvents != null) {
                this.onDemandEvents.size();
            }

            // java.util.Observable calls observers only after setChanged, so without this line
            // notifyObservers would do nothing.
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Updates the countdown and event name.
     */
    public void updateHeading(FrameLayout container, VideoEventItem event) {
        // A null event leaves the container as it was.
        if (event != null) {
            container.setBackgroundColor(event.getHighlightColor());

            TextView txtEventName = (TextView) container.findViewById(IdRes.txtTitle);

            FrameLayout lytCountdown = (FrameLayout) container.findViewById(IdRes.lytCountdown);

            // Live takes priority over early, and early over on-demand. An event matching none of
            // these hides the whole container.
            if (event.isLive()) {
                container.setVisibility(View.VISIBLE);
                txtEventName.setVisibility(View.VISIBLE);
                txtEventName.setText(app.getLanguageString("video_event_live"));

                lytCountdown.setVisibility(View.GONE);
            }
            else if (event.isEarly()) {
                container.setVisibility(View.VISIBLE);
                txtEventName.setVisibility(View.GONE);

                lytCountdown.setVisibility(View.VISIBLE);

                VideoEventCountdown countdown = event.getCountdown();

                TextView txtDays = (TextView) container.findViewById(IdRes.txtDays);
                // The singular label is used only when the value is exactly 1, so 0 days shows the
                // plural word.
                txtDays.setText(countdown.getDays() == 1 ? app.getLanguageString("time_day") : app.getLanguageString("time_days"));
                TextView txtDaysValue = (TextView) container.findViewById(IdRes.txtDaysValue);
                txtDaysValue.setText(String.valueOf(countdown.getDays()));

                TextView txtHours = (TextView) container.findViewById(IdRes.txtHours);
                txtHours.setText(countdown.getHours() == 1 ? app.getLanguageString("time_hour") : app.getLanguageString("time_hours"));
                TextView txtHoursValue = (TextView) container.findViewById(IdRes.txtHoursValue);
                txtHoursValue.setText(String.valueOf(countdown.getHours()));

                TextView txtMinutes = (TextView) container.findViewById(IdRes.txtMinutes);
                txtMinutes.setText(countdown.getMinutes() == 1 ? app.getLanguageString("time_minute") : app.getLanguageString("time_minutes"));
                TextView txtMinutesValue = (TextView) container.findViewById(IdRes.txtMinutesValue);
                txtMinutesValue.setText(String.valueOf(countdown.getMinutes()));
            }
            else if (event.isOnDemand()) {
                container.setVisibility(View.VISIBLE);
                txtEventName.setVisibility(View.VISIBLE);

                String eventName = app.getLanguageString("video_expires_in");

                VideoEventCountdown countdown = event.getCountdownUntilExpiry();

                StringBuilder timeUntilExpiry = new StringBuilder();
                int days = countdown.getDays();
                int hours = countdown.getHours();
                int minutes = countdown.getMinutes();
                // Only the largest nonzero unit is shown. For example, 0 days, 3 hours and 20
                // minutes gives "3 " followed by the time_hours string. 0 days, 0 hours and 0
                // minutes gives "0 " followed by the time_minutes string.
                if (days > 0) {
                    timeUntilExpiry.append(countdown.getDays());
                    timeUntilExpiry.append(" ");
                    timeUntilExpiry.append(app.getLanguageString(days == 1 ? "time_day" : "time_days"));
                }
                else if (hours > 0) {
                    timeUntilExpiry.append(hours);
                    timeUntilExpiry.append(" ");
                    timeUntilExpiry.append(app.getLanguageString(hours == 1 ? "time_hour" : "time_hours"));
                }
                else  {
                    timeUntilExpiry.append(minutes);
                    timeUntilExpiry.append(" ");
                    timeUntilExpiry.append(app.getLanguageString(minutes == 1 ? "time_minute" : "time_minutes"));
                }

                // The #TIME# placeholder in the localized template is replaced by this phrase. A
                // template without the placeholder is shown unchanged.
                eventName = eventName.replace("#TIME#", timeUntilExpiry.toString());

                txtEventName.setText(eventName);

                lytCountdown.setVisibility(View.GONE);
            }
            else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the livestream status and details.
     */
    public void updateLiveStreamStatus(ViewGroup container, TextView txtLiveStreamStatus, VideoEventItem event) {
        // Unlike updateHeading, this method does not check for null, so event must be non-null.
        container.setVisibility(event.isLivestream() ? View.VISIBLE : View.GONE);

        // The label depends only on isPost and is set even when the container has just been
        // hidden.
        txtLiveStreamStatus.setText(event.isPost() ? app.getLanguageString("video_previous_livestream") : app.getLanguageString("video_livestream"));
    }
}
