/*
 * Maps an event to a shuttlelink URL for one combination of region, app and station.
 * VideoEventItem.getShuttleLinkUrl searches its list of these by appId and stationId. It prefers
 * an exact pair and otherwise falls back to the first entry for the app.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsShuttleLink implements Serializable {

    private static final String TAG = EventsShuttleLink.class.getSimpleName();

    public int id;
    public int eventId;
    public int regionId;
    public int appId;
    public int stationId;
    public String shuttlelinkId;
    public String shuttlelinkUrl;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventsShuttleLink{");
        sb.append("id=").append(id);
        sb.append(", eventId=").append(eventId);
        sb.append(", regionId=").append(regionId);
        sb.append(", appId=").append(appId);
        sb.append(", stationId=").append(stationId);
        sb.append(", shuttlelinkId='").append(shuttlelinkId).append('\'');
        sb.append(", shuttlelinkUrl='").append(shuttlelinkUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
