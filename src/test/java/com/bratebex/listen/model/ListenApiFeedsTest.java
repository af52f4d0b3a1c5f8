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
        RuntimeEnvironment.getApplication();
        api = new ListenApiServer().start();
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

    /** Verifying an email tells whether the server holds an account for it. */
    @Test
    public void verifyTellsStoredAccountFromUnknown() {
        assertEquals(Boolean.TRUE, verify("listener@example.com"));
        assertEquals(Boolean.FALSE, verify("nobody@example.com"));
    }

    private static Object verify(String email) {
        VerifyFeed feed = new VerifyFeed();
        List<Object> answers = new ArrayList<>();
        feed.addObserver((observable, answer) -> answers.add(answer));
        feed.setUrl(ListenUrls.getVerifyUrl(email));
        feed.load();
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static List<String> codes(List<StationListItem> items) {
        List<String> codes = new ArrayList<>();
        for (StationListItem item : items) codes.add(item.stationCode);
        return codes;
    }
}
