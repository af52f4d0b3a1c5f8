/*
 * On-air episode data nested in stationOnAir. episodeStart and episodeDuration (in seconds) decide
 * isShowValid, and episodeTitle and episodeImageUrl feed the show text and image URLs.
 */
package com.bratebex.listen.model;

public class StationListOnAirItem {
	public String episodeTitle;
    public String episodeStart;
    public int episodeDuration;
    public String episodeDescription;
    public String episodeImageUrl;
    public boolean episodeIsSkippable;

    @Override
    public String toString() {
        return "StationListOnAirItem{" +
                "episodeTitle='" + episodeTitle + '\'' +
                ", episodeDescription='" + episodeDescription + '\'' +
                '}';
    }
}
