/*
 * Holds one podcast channel as read by Gson, with each annotation naming the JSON key that fills
 * the field. Keys absent from the input leave strings null and numbers 0, and toString shows only
 * the title.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PodcastChannelItem
	{
	@SerializedName("PodcastChannelId")
	public int podcastChannelId;
	@SerializedName("StationId")
	public int stationId;
	@SerializedName("StationCode")
	public String stationCode;
	@SerializedName("PodcastChannelTitle")
	public String podcastChannelTitle;
	@SerializedName("PodcastChannelDescription")
	public String podcastChannelDescription;
	@SerializedName("PodcastChannelTags")
	public String podcastChannelTags;
	@SerializedName("PodcastChannelImageUrl")
	public String podcastChannelImageUrl;
	@SerializedName("PodcastChannelWideImageUrl")
	public String podcastChannelWideImageUrl;
	/**
	 * Declared as an int rather than a boolean, so the JSON value must be numeric for Gson to read
	 * it.
	 */
	@SerializedName("PodcastChannelFeatured")
	public int podcastChannelFeatured;
	@SerializedName("PodcastChannelEpisodeType")
	public String podcastChannelEpisodeType;
	
	
	@Override
	public String toString() 
		{
		return "PodcastChannelItem{" +
		"podcastChannelTitle='" + podcastChannelTitle + '\'' +
		'}';
		}
	}
