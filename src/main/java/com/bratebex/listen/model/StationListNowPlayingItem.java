/*
 * Now-playing data nested in a station's stationNowPlaying. isTrackValid parses nowPlayingTime
 * with StationListItem's format and reads nowPlayingDuration as seconds.
 */
package com.bratebex.listen.model;

public class StationListNowPlayingItem {
	public String nowPlayingTrack;
	public String nowPlayingArtist;
    public int nowPlayingDuration;
    public int nowPlayingTrackId;
    public String nowPlayingTime;
    public String nowPlayingImage;
    public String nowPlayingSmallImage;
    public String nowPlayingAppleMusicUrl;

    @Override
    public String toString() {
        return "StationListNowPlayingItem{" +
                "nowPlayingTrack='" + nowPlayingTrack + '\'' +
                ", nowPlayingArtist='" + nowPlayingArtist + '\'' +
                '}';
    }
}
