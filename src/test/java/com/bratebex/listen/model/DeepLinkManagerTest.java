package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {

    @After
    public void clear() {
        // The manager is a single shared instance, so a link left over would leak into the next
        // test.
        DeepLinkManager.getInstance().clearLink();
    }

    /** A link the app is opened with becomes the action and segments that MainActivity switches on. */
    @Test
    public void linkBecomesActionWithSegments() {
        DeepLinkManager links = DeepLinkManager.getInstance();
        // A trailing "play" sets the play flag and is not kept as segment2.
        links.setLink(Uri.parse("kisapp://podcast/501/play"));

        DeepLink link = links.getDeepLink();
        assertTrue(links.hasLink());
        assertEquals(DeepLinkActionType.PODCAST, link.action);
        assertEquals("501", link.segment1);
        assertNull(link.segment2);
        assertTrue(link.play);

        // With no "play" at the end, the second path segment becomes segment2.
        links.setLink(Uri.parse("kisapp://listenagain/601/9101"));
        assertEquals(DeepLinkActionType.LISTEN_AGAIN, links.getDeepLink().action);
        assertEquals("9101", links.getDeepLink().segment2);
        assertFalse(links.getDeepLink().play);
    }

    /** An unknown host is a station code, played at once; a web link carries its decoded url. */
    @Test
    public void stationCodesAndWebLinks() {
        DeepLinkManager links = DeepLinkManager.getInstance();
        links.setLink(Uri.parse("kisapp://twagold"));
        assertEquals(DeepLinkActionType.STATION_CODE, links.getDeepLink().action);
        assertEquals("twagold", links.getDeepLink().segment1);
        assertTrue(links.getDeepLink().play);

        // The url query parameter is percent-encoded; getUrl() returns it decoded.
        links.setLink(Uri.parse("kisapp://web/page?url=https%3A%2F%2Fexample.org%2Fnews"));
        assertEquals(DeepLinkActionType.WEB, links.getDeepLink().action);
        assertEquals("https://example.org/news", links.getDeepLink().getUrl());

        // Setting null clears the link.
        links.setLink(null);
        assertFalse(links.hasLink());
    }
}
