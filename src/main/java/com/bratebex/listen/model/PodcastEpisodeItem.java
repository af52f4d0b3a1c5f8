/*
 * Holds one podcast episode as read by Gson, mapping capitalised JSON keys onto fields; toString
 * shows only the title and the media URL.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PodcastEpisodeItem
	{
	@SerializedName("PodcastStationCode")
	public String podcastStationCode;
	@SerializedName("StationNielsenVcid")
	public String stationNielsenVcid;
	@SerializedName("PodcastChannelId")
	public int podcastChannelId;
	@SerializedName("PodcastId")
	public int podcastId;
	@SerializedName("PodcastTitle")
	public String podcastTitle;
	@SerializedName("PodcastDescription")
	public String podcastDescription;
	@SerializedName("PodcastKeywords")
	public String podcastKeywords;
	/**
	 * The only snake_case key. It and the expiry are kept as raw strings, so any date handling is
	 * left to the code that reads them.
	 */
	@SerializedName("published_at")
	public String publishedAt;
	@SerializedName("PodcastExtMediaUrl")
	public String podcastExtMediaUrl;
	@SerializedName("PodcastImageUrl")
	public String podcastImageUrl;
	@SerializedName("PodcastWideImageUrl")
	public String podcastWideImageUrl;
	@SerializedName("PodcastExpiry")
	public String podcastExpiry;
	/**
	 * Episode and season numbers that are absent from the JSON read as 0.
	 */
	@SerializedName("PodcastEpisodeNumber")
	public int podcastEpisodeNumber;
	@SerializedName("PodcastSeasonNumber")
	public int podcastSeasonNumber;

	

	@Override
	public String toString() 
		{
		return "PodcastEpisodeItem{" +
		"podcastTitle='" + podcastTitle + '\'' +
		", podcastExtMediaUrl='" + podcastExtMediaUrl + '\'' +
		'}';
		}
	}
