/*
 * Parses a JSON array of tracks, gives each a start position in milliseconds, and turns the list
 * into page rows. In the default mode positions are offsets from pubDate and each track also gets
 * an end position; in recent mode they are absolute times, tracks are sorted with
 * Sort.TRACK_PLAYED's comparator and the refresh interval is 60. setPubDate,
 * setTracklistOffsetSecs and setRecentMode must be called before a load, because parseData reads
 * them.
 */
package com.bratebex.listen.model;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import advert.Feed;

import app.media.Logger;

public class TracklistFeed extends Feed {
	
	private static final int UPDATE_INTERVAL_SECS = 60;

	private final SimpleDateFormat trackTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat trackTimeOutputFormat = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat trackDateOutputFormat = new SimpleDateFormat("d MMMM");

	private Gson gson = new Gson();
	public ArrayList<TracklistItem> tracklist = new ArrayList<TracklistItem>();
	public Date pubDate = null;
	public int tracklistOffsetMs = 0;
	public boolean recentMode = false;
	
	
	public TracklistFeed() {
        
    }
	
	
	public int daysInBetween(Calendar cal1, Calendar cal2) {
		// Only the day-of-year fields are subtracted, and getItems just tests the result against
		// zero; days 41 and 40 give 1.
		int days = cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR);
		return days;
	}
	
	
	public List<PageItem> getItems() {
		List<PageItem> items = new ArrayList<PageItem>();
		Calendar prevCal = null;
		for (TracklistItem track : tracklist) {
			Calendar cal = new GregorianCalendar();
			Date nowPlayingDate = track.getNowPlayingDate(trackTimeFormat);
			cal.setTime(nowPlayingDate);
			// The size check keeps a heading from preceding the first listed row and ensures
			// prevCal was set; the heading carries the date of the track that starts the new day.
			if (recentMode && items.size() > 0 && daysInBetween(prevCal, cal) != 0) {
				try {
					items.add(new PageItem(PageItemType.TITLE, track.getNowPlayingDateText(trackTimeFormat, trackDateOutputFormat)));
				}
				catch (Exception e) {
					
				}
			}
			long nowPlayingEndTimeMs = nowPlayingDate.getTime() + (track.nowPlayingDuration * 1000);
			// Only tracks whose end has passed are listed; one starting at 10:00:00 with a 180 s
			// duration appears after 10:03:00.
			if (nowPlayingEndTimeMs < System.currentTimeMillis()) {
				items.add(new PageItem(PageItemType.TRACK, track));
			}
			prevCal = cal;
		}
		return items;
	}
	
	
	@Override
	public void parseData(InputStream stream) {
		Logger.d("parseData()");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			TypeToken<ArrayList<TracklistItem>> typeRef = new TypeToken<ArrayList<TracklistItem>>() {};
			// If this throws, tracklist keeps its earlier contents and observers are not told.
			tracklist = gson.fromJson(reader, typeRef.getType());
			if (recentMode) {
				for (TracklistItem track : tracklist) {
					try {
						track.startPositionMs = track.getNowPlayingDate(trackTimeFormat).getTime();
						track.startPositionMs -= tracklistOffsetMs;
						if (track.startPositionMs < 0) {
							track.startPositionMs = 0;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					track.liveStartTime = track.getNowPlayingTime(trackTimeFormat, trackTimeOutputFormat);
				}
				Collections.sort(tracklist, Sort.TRACK_PLAYED.getTrackComparator());
			}
			else {
				for (TracklistItem track : tracklist) {
					try {
						// Example: pubDate 12:00:00, a track at 12:05:30 and a 30 s offset give
						// 330000 - 30000 = 300000; negative results clamp to 0.
						track.startPositionMs = track.getNowPlayingDate(trackTimeFormat).getTime() - pubDate.getTime();
						track.startPositionMs -= tracklistOffsetMs;
						if (track.startPositionMs < 0) {
							track.startPositionMs = 0; 
						}
					}
					catch (Exception e) {
						// A track that fails here keeps its previous startPositionMs but still
						// gets an end position.
						e.printStackTrace();
					}
					track.endPositionMs = track.startPositionMs + (track.nowPlayingDuration * 1000);
				}
			}
		}
		catch (JsonSyntaxException e) {
			return;
		}
		setChanged();
 		notifyObservers(tracklist);
	}
	
	
	public void setPubDate(long l) {
		pubDate = new Date(l);
	}
	
	
	public void setRecentMode(boolean recentMode) {
		this.recentMode = recentMode;
		if (recentMode) {
			setUpdateInterval(UPDATE_INTERVAL_SECS);
		}
		else {
			setUpdateInterval(-1);
		}
	}
	
	
	public void setTracklistOffsetSecs(int offsetSecs) {
		// 45 seconds becomes 45000.
		tracklistOffsetMs = offsetSecs * 1000;
	}
}
