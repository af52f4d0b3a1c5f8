/*
 * Starts a stub ad server before each test and stops it after, fetches VAST XML from it with a
 * blocking GET, parses that text with VastContainer.Builder, and checks the parsed model. The
 * cases are inline ads with linear and companion creatives, repeated creative extensions, a
 * wrapper ad, an empty response and malformed XML. Expected addresses are built with server.url,
 * so they match whatever address the stub is serving on.
 */
package com.ad.core.adFetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adserver.StubAdServer;

import com.ad.core.adFetcher.model.Ad;
import com.ad.core.adFetcher.model.CompanionVast;
import com.ad.core.adFetcher.model.Creative;
import com.ad.core.adFetcher.model.CreativeExtension;
import com.ad.core.adFetcher.model.InLine;
import com.ad.core.adFetcher.model.Tracking;
import com.ad.core.adFetcher.model.VastContainer;
import com.obleno.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The VAST of the ad server fetched and parsed by the SDK's own fetch and element parsers. */
@RunWith(RobolectricTestRunner.class)
public class VastResponseTest {

    /**
     * A new stub server for each test, set in setUp and stopped in tearDown.
     */
    private StubAdServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one test's requests from carrying into the next; start()
        // returns the server, so its result can be assigned directly.
        server = new StubAdServer().start();
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test whether it passed or failed, so a failed assertion still
        // stops that test's server.
        server.stop();
    }

    /**
     * Turns a path and query on the stub into a parsed container, so each test names only the
     * query that selects the response it needs.
     */
    private VastContainer fetch(String pathAndQuery) throws Exception {
        // Passes null for the two middle arguments and 5000 as the last, and takes getFirst() of
        // the result as the XML body.
        String xml = Utils.synchronousApiCall(server.url(pathAndQuery), Utils.HttpMethodEnum.GET, null, null, 5000).getFirst();
        return new VastContainer.Builder().vastXMLContentString(xml).build();
    }

    @Test
    public void inlineAdsAreParsedWithCreativesCompanionsExtensionsAndVerifications() throws Exception {
        // Asks for two ads with a skip offset; the same offset string is expected back unchanged
        // on the linear creative below.
        VastContainer vast = fetch("/vast?ads=2&skip=00:00:05");
        assertNotNull(vast);
        assertEquals("4.1", vast.getVersion());
        assertEquals(2, vast.getAds().size());

        Ad ad = vast.getAds().get(0);
        assertEquals("ad-1", ad.getId());
        assertEquals(Ad.AdType.AUDIO, ad.adTypeEnumValue());
        InLine inLine = ad.getInLine();
        assertNotNull(inLine);
        assertEquals("Morning Coffee", inLine.getAdTitle());
        assertEquals("StubAdServer", inLine.getAdSystem().getValue());
        // The expected impression URL carries the ad's id as a query parameter, which ties it to
        // this first ad.
        assertEquals(server.url("/track/impression?ad=ad-1"), inLine.getImpressions().get(0).getValue());
        assertEquals("stub-verifier", inLine.getAdVerifications().get(0).getVendor());
        assertEquals("stub", inLine.getExtensions().get(0).getType());

        Creative linear = inLine.getCreatives().get(0);
        // The duration is a double, so it is compared as 15.0 within a tolerance of 0.001.
        assertEquals(15.0, linear.getLinear().getDuration(), 0.001);
        assertEquals("00:00:05", linear.getLinear().getSkipoffset());
        assertEquals(server.url("/media/ad-1.mp3"), linear.getLinear().getMediaFiles().getMediaFileList().get(0).getValue());
        // Keeps the last tracking event of type FIRST_QUARTILE; if there is none it stays null and
        // the next assertion throws a NullPointerException instead of failing on equality.
        Tracking firstQuartile = null;
        for (Tracking t : linear.getLinear().getTrackingEvents()) {
            if (t.eventType() == Tracking.EventType.FIRST_QUARTILE) firstQuartile = t;
        }
        assertEquals(server.url("/track/firstQuartile?ad=ad-1"), firstQuartile.getValue());

        // The companion comes from the second creative of the same inline ad; the first creative
        // holds the linear part.
        CompanionVast companion = inLine.getCreatives().get(1).getCompanionAds().getCompanionList().get(0);
        // The width is a boxed Integer, so it is compared with Integer.valueOf(300) through the
        // Object overload of assertEquals.
        assertEquals(Integer.valueOf(300), companion.getWidth());
        assertTrue(companion.getHtmlResources().get(0).contains("Bean Roasters"));
        assertEquals(server.url("/click/ad-1"), companion.getCompanionClickThrough());
    }

    @Test
    public void creativeExtensionsOverSeveralLinesKeepTheirOwnValues() throws Exception {
        // The creativeExtensions=1 query makes the stub put two extensions on the first linear
        // creative.
        Creative linear = fetch("/vast?ads=1&creativeExtensions=1").getAds().get(0).getInLine().getCreatives().get(0);
        List<CreativeExtension> extensions = linear.getCreativeExtensions();
        assertEquals(2, extensions.size());
        // The extension's own text is the assertion message, so a failure prints what was actually
        // parsed.
        assertTrue(extensions.get(0).getValue(), extensions.get(0).getValue().contains("\"catalogue\":\"ad-1\""));
        // The second extension holds only the id, which shows that the two values are kept apart
        // and not merged into one.
        assertEquals("ad-1", extensions.get(1).getValue());
    }

    @Test
    public void wrapperLeadsToTheNextDocument() throws Exception {
        VastContainer vast = fetch("/wrapper?ads=1");
        Ad ad = vast.getAds().get(0);
        // A wrapper ad has no inline part, only the address of the next document; the test reads
        // that address but does not follow it.
        assertNull(ad.getInLine());
        assertEquals(server.url("/vast?ads=1"), ad.getWrapper().getVastAdTagUri());
        assertEquals(server.url("/track/wrapperImpression"), ad.getWrapper().getImpressions().get(0).getValue());
    }

    @Test
    public void emptyVastKeepsItsErrorUrlAndBrokenXmlGivesNoContainer() throws Exception {
        // With no ads, getAds returns null rather than an empty list.
        VastContainer empty = fetch("/vast?noads=1");
        assertNull(empty.getAds());
        // The error address keeps its placeholder exactly as served.
        assertEquals(server.url("/track/noad?code=[ERRORCODE]"), empty.getErrorList().get(0));
        // Truncated XML makes build return null rather than throw, so callers must check for null.
        assertNull(new VastContainer.Builder().vastXMLContentString("<VAST><Ad>").build());
    }
}
