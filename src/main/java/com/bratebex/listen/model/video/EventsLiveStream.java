/*
 * Describes one live stream of an event, tied to it by eventId, with its orientation, name,
 * broadcasting flag and an EventsAsset of links. VideoEventItem.getVideoUrl walks its list of
 * these and returns the hls link of the first one whose assets are set.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsLiveStream implements Serializable {

    private static final String TAG = EventsLiveStream.class.getSimpleName();

    public int id;
    public int eventId;
    public String orientation;
    public String name;
    public boolean broadcasting;
    public EventsAsset assets;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventsLiveStream{");
        sb.append("id=").append(id);
        sb.append(", eventId=").append(eventId);
        sb.append(", orientation='").append(orientation).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", broadcasting=").append(broadcasting);
        sb.append(", assets=").append(assets);
        sb.append('}');
        return sb.toString();
    }
}
