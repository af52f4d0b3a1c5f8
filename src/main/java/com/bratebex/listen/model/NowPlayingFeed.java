/*
 * Holds the track currently on air, either parsed from the feed's JSON or set directly from a
 * "title - artist" string. A parsed item without a song title is discarded, so observers receive
 * null. A JSON syntax error is sent to observers instead of an item. Starting the feed clears the
 * previous item.
 */
package com.bratebex.listen.model;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import advert.Feed;

import app.media.Logger;

import com.google.gson.Gson;

public class NowPlayingFeed extends Feed {
	
	private Gson gson = new Gson();
	private NowPlayingItem nowPlayingItem;
	
	public NowPlayingFeed() {}
	
	public void clearItem() {
		nowPlayingItem = null;
	}
	
	public NowPlayingItem getItem() {
		return nowPlayingItem;
	}
	
	@Override
	public void parseData(InputStream inputStream) {
        Logger.d("parseData()");

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));                
			nowPlayingItem = gson.fromJson(reader, NowPlayingItem.class);

            // An item without a song title is treated as invalid and becomes null, so observers
            // and getItem see null instead of a partial item.
            if (nowPlayingItem != null) {
                if (nowPlayingItem.eventSongTitle != null && ! nowPlayingItem.eventSongTitle.isEmpty()) {
                    Logger.d("NOW nowPlayingItem: " + nowPlayingItem.toString());
                } else {
                    Logger.e("NOW nowPlayingItem: Invalid");
                    nowPlayingItem = null;
                }
            } else {
                Logger.e("NOW nowPlayingItem: Invalid");
                nowPlayingItem = null;
            }

		}
		catch (JsonSyntaxException ex) {
			// On a syntax error, nowPlayingItem keeps its earlier value, which may be from a
			// previous fetch, since startFeed does not run here.
			setChanged();
			notifyObservers(ex);
			return;
		}
		
		Logger.d("nowPlayingItem: " + nowPlayingItem);
		
		setChanged();
		notifyObservers(nowPlayingItem);
	}

    public void setItem(String title, String imageUrl) {
        // Needs exactly one " - " separator: "Song - Band" gives title Song and artist Band, while
        // "A - B - C" splits into three parts and clears the item. Both image fields get the same
        // URL.
        String[] split = title.split(" - ");

        if (split.length == 2) {
            nowPlayingItem = new NowPlayingItem();
            nowPlayingItem.eventSongTitle = split[0];
            nowPlayingItem.eventSongArtist = split[1];

            nowPlayingItem.eventImageUrl = imageUrl;
            nowPlayingItem.eventImageUrlSmall = imageUrl;
        } else {
            clearItem();
        }
    }

	@Override
	public void startFeed() {
		// Clearing here means getItem returns null until the new fetch parses a valid item.
		nowPlayingItem = null;
		super.startFeed();
	}
}
