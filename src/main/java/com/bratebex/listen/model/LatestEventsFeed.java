/*
 * Reads a JSON array of LatestEventItem with Gson into latestEventList and marks the feed loaded
 * once a non-empty list arrives. It then notifies observers with the list. getEventAfter scans
 * that list from the end for an entry later than a given time, widening the window until one is
 * found.
 */
package com.bratebex.listen.model;

import advert.Feed;

import app.media.Logger;

import com.google.gson.reflect.TypeToken;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.google.gson.Gson;

public class LatestEventsFeed extends Feed {
    private static final int UPDATE_INTERVAL_SECS = 60;

    private Gson gson = new Gson();

    private boolean loaded = false;

    public ArrayList<LatestEventItem> latestEventList = new ArrayList<>();

    private void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Walks from the last element back and returns the first whose time is strictly greater than
     * afterTime. If none qualifies, afterTime drops by two hours (7,200,000 ms) and the scan
     * repeats. For example, with items at 1,000,000 and 2,000,000 in that order and afterTime
     * 10,000,000, passes at 10,000,000 and 2,800,000 find nothing, and the pass at -4,400,000
     * returns the 2,000,000 item.
     */
    public LatestEventItem getEventAfter(long afterTime) {
        if (latestEventList == null || latestEventList.isEmpty()) {
            return null;
        }

        while (true) {
            for (int i = latestEventList.size() - 1; i >= 0; i--) {
                LatestEventItem latestEvent = latestEventList.get(i);
                if (latestEvent.time > afterTime) {
                    return latestEvent;
                }
            }

            // Nothing found, look back a further two hours
            afterTime -= 7200000L;
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * On malformed JSON it returns at once, leaving the list and the loaded flag as they were and
     * notifying no one.
     */
    @Override
    public void parseData(InputStream stream) {
        Logger.debug("parseData()");

        ArrayList<LatestEventItem> latestEvents;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            latestEvents = gson.fromJson(reader, new TypeToken<ArrayList<LatestEventItem>>() {}.getType());
            this.latestEventList = latestEvents;
         } catch (JsonSyntaxException e) {
            return;
        }

        // loaded is only ever set to true here. An empty or null result leaves it unchanged, but
        // observers are still notified with the current list.
        if (latestEvents != null && latestEvents.size() > 0) {
            setLoaded(true);
        }

        setChanged();
        notifyObservers(this.latestEventList);
    }
}
