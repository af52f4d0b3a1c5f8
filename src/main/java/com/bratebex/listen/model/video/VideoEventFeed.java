/*
 * Parses a JSON feed of video events into a VideoEventsItem and splits its items into the lists
 * the app shows. parseData must run first: until it succeeds, or after clear, each getter returns
 * null or an empty list. Each list is rebuilt from the stored items on every call using the
 * time-based tests of VideoEventItem, so results change as the clock passes event boundaries.
 * Observers receive either the parsed VideoEventsItem or the JsonSyntaxException.
 */
package com.bratebex.listen.model.video;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import advert.Feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class VideoEventFeed extends Feed {

    private static final String TAG = VideoEventFeed.class.getSimpleName();

    private Gson gson = new GsonBuilder().create();
    private VideoEventsItem videoEventsItem;


    public void clear() {
        videoEventsItem = null;
    }

    /**
     * Matches the given id against the decimal string form of each item's numeric id and returns
     * the first match. Returns null when nothing matches or no feed is loaded.
     */
    public VideoEventItem getEvent(String eventId) {

        if (videoEventsItem != null && videoEventsItem.items != null) {

            for (VideoEventItem event : videoEventsItem.items) {
                if (event.getId().equals(eventId)) {
                    return event;
                }
            }
        }

        return null;
    }

    /**
     * Returns the featured items that are not post and are inside their livestream window, leaving
     * out the one getFirstFeaturedEvent returns. Because items are equal by id, any other item
     * with that id is dropped too. The list is empty when there is no first featured event.
     */
    public List<VideoEventItem> getFeaturedEvents() {

        List<VideoEventItem> featuredEventsList = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {

            VideoEventItem firstFeaturedEvent = getFirstFeaturedEvent();

            if (firstFeaturedEvent != null) {

                for (VideoEventItem item : videoEventsItem.items) {

                    if (!item.isPost() && !item.equals(firstFeaturedEvent) && item.isFeaturedEvent && item.isLivestream()) {
                        featuredEventsList.add(item);
                    }
                }
            }
        }

        return featuredEventsList;
    }

    /**
     * Picks, in feed order, the first item that is featured, not post (see isPost) and inside its
     * livestream window; returns null if none qualifies.
     */
    public VideoEventItem getFirstFeaturedEvent() {

        if (videoEventsItem != null && videoEventsItem.items != null) {

            for (VideoEventItem item : videoEventsItem.items) {

                if (!item.isPost() && item.isFeaturedEvent && item.isLivestream()) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Lists every non-post item inside its livestream window, featured or not, except the first
     * featured event.
     */
    public List<VideoEventItem> getLivestreamEvents() {

        List<VideoEventItem> livestreamEventsList = new ArrayList<>();

        VideoEventItem firstFeaturedEvent = getFirstFeaturedEvent();

        if (videoEventsItem != null && videoEventsItem.items != null) {

            for (VideoEventItem item : videoEventsItem.items) {

                if (!item.isPost() && item.isLivestream()) {

                    if (firstFeaturedEvent != null) {

                        if (item.equals(firstFeaturedEvent)) {
                            continue;
                        }
                    }

                    livestreamEventsList.add(item);
                }
            }
        }

        return livestreamEventsList;
    }

    /**
     * Keeps items whose endAt has not passed, which isOnDemand accepts, and which have at least
     * one video.
     */
    public List<VideoEventItem> getOnDemandEvents() {

        List<VideoEventItem> onDemandEventsList = new ArrayList<>();

        if (videoEventsItem != null && videoEventsItem.items != null) {

            for (VideoEventItem item : videoEventsItem.items) {
                if (!item.isExpired() && item.isOnDemand() && item.hasVideos()) {
                    onDemandEventsList.add(item);
                }
            }
        }

        return onDemandEventsList;
    }

    /**
     * Gson maps JSON fields by name onto VideoEventsItem and its nested types.
     */
    @Override
    public void parseData(InputStream inputStream) {

        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            videoEventsItem = gson.fromJson(bufferedReader, VideoEventsItem.class);

            // Timestamps are normalised here, before any date getter runs, because those getters
            // parse with the Z offset pattern.
            videoEventsItem.updateTimezones();
            videoEventsItem.toString();
        } catch (JsonSyntaxException jse) {
            // On malformed JSON, videoEventsItem keeps its previous value because the assignment
            // never happened, and observers get the exception instead of data. Only
            // JsonSyntaxException is caught here; other failures reach the caller.
            jse.getMessage();
            setChanged();
            notifyObservers(jse);

            return;
        }

        setChanged();
        notifyObservers(videoEventsItem);
    }


    /**
     * Top-level JSON object of the feed; Gson fills items from the array of the same name.
     */
    public class VideoEventsItem {

        public ArrayList<VideoEventItem> items;

        private VideoEventsItem() {}


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("VideoEventsItem{");
            sb.append(", items=").append(items);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Runs each item's updateTimezones; a null or empty list is left as it is.
         */
        public void updateTimezones() {
            if (items != null && items.size() > 0) {
                for (VideoEventItem vei : items) {
                    vei.updateTimezones();
                }
            }
        }
    }
}
