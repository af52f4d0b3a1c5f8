package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratebex.listen.model.search.SearchFeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ListenUrls;
import app.api.server.ListenApiServer;

/** The model's feeds load from the app's API, served by the local stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ListenApiFeedsTest {

    private ListenApiServer api;

    @Before
    public void pointAppAtServer() throws Exception {
        // Makes sure the Robolectric application exists before the feeds run.
        RuntimeEnvironment.getApplication();
        api = new ListenApiServer().start();
        // These URLs are static, so each test points them at its own server again.
        ListenUrls.apiBaseUrl = api.baseUrl();
        ListenUrls.searchUrl = api.searchUrl();
    }

    @After
    public void stopServer() {
        api.stop();
    }

    /** The station list loads into the code and name maps; only radio stations are listed. */
    @Test
    public void stationListLoads() {
        StationListFeed feed = new StationListFeed();
        feed.setUrl(ListenUrls.getAllStationsUrl());

        // The assertions follow at once, so load() has finished on return.
        feed.load();

        assertTrue(feed.isLoaded());
        assertEquals("The Wave", feed.getStationListItem("twa").stationName);
        assertEquals("cityfm", feed.getStationListItemByName("City FM").stationCode);
        List<String> listed = codes(feed.getStations());
        assertTrue(listed.contains("twagold"));
        assertFalse("a box set is no radio station", listed.contains("twastories"));
    }

    /** A station search returns only the stations whose name or description match. */
    @Test
    public void searchReturnsMatchingStations() {
        SearchFeed feed = new SearchFeed();
        feed.setUrl(ListenUrls.getSearchStationsUrl("gold"));

        feed.load();

        List<SearchFeed.SearchResult> results = feed.getResults();
        assertEquals(1, results.size());
        assertEquals("station", results.get(0).entityType);
        assertEquals("Wave Gold", results.get(0).name);
    }

    /** Near stations (by position or by IP) and a postcode's position list the station's areas nearest first. */
    @Test
    public void nearStationsAndPostcodeSearchRankAreasByDistance() {
        NearStationFeed near = new NearStationFeed();
        // Latitude then longitude; the expected areas are ordered nearest first from that point.
        near.setUrl(ListenUrls.getNearStationUrl(51.46, -2.60, "twa"));
        near.load();
        assertEquals(List.of("twa_bristol", "twa_cardiff", "twa_swansea"), near.stationCodes);

        near.setUrl(ListenUrls.getNearStationIPUrl("203.0.113.10", "twa"));
        near.load();
        assertEquals("twa_cardiff", near.stationCodes.get(0));

        PostcodeSearchFeed postcode = new PostcodeSearchFeed();
        // A postcode's position is searched through the same near-station URL, with that
        // position's coordinates.
        postcode.setUrl(ListenUrls.getNearStationUrl(51.63, -3.95, "twa"));
        postcode.load();
        assertEquals("twa_swansea", postcode.stationCodes.get(0));
    }

    /** The track now playing on a station is the newest of its recent tracklist. */
    @Test
    public void nowPlayingIsTheNewestTrackOfTheTracklist() {
        NowPlayingFeed nowPlaying = new NowPlayingFeed();
        nowPlaying.setUrl(ListenUrls.apiBaseUrl + "nowplaying/twa");
        nowPlaying.load();
        TracklistFeed tracklist = new TracklistFeed();
        tracklist.setRecentMode(true);
        // The tracklist starts one hour ago, in epoch seconds: milliseconds / 1000 - 3600.
        tracklist.setUrl(ListenUrls.getTracklistUrl("twa", String.valueOf(System.currentTimeMillis() / 1000 - 3600)));
        tracklist.load();

        TracklistItem newest = tracklist.tracklist.get(0);
        // The newest track has the largest start position; on a tie the first one found is kept.
        for (TracklistItem track : tracklist.tracklist) if (track.startPositionMs > newest.startPositionMs) newest = track;
        // More than 10 tracks shows the recent list was read in full, not only the track now
        // playing.
        assertTrue(tracklist.tracklist.size() > 10);
        assertEquals(nowPlaying.getItem().eventSongTitle, newest.nowPlayingTrack);
        assertEquals(nowPlaying.getItem().eventSongArtist, newest.nowPlayingArtist);
    }

    private static List<String> codes(List<StationListItem> items) {
        List<String> codes = new ArrayList<>();
        for (StationListItem item : items) codes.add(item.stationCode);
        return codes;
    }
}
