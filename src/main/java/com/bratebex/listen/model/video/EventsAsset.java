/*
 * Holds the media links of a video or live stream: an HLS stream, an iframe, a player and a
 * thumbnail. EventsVideo and EventsLiveStream carry it as assets, and their URL getters read hls
 * and thumbnail from it.
 */
package com.bratebex.listen.model.video;

import java.io.Serializable;

public class EventsAsset implements Serializable {

    private static final String TAG = EventsAsset.class.getSimpleName();

    public String hls;
    public String iframe;
    public String player;
    public String thumbnail;


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EventsAsset{");
        sb.append("hls='").append(hls).append('\'');
        sb.append(", iframe='").append(iframe).append('\'');
        sb.append(", player='").append(player).append('\'');
        sb.append(", thumbnail='").append(thumbnail).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
