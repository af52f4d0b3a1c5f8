package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.ads.AdMetadata;

import com.obleno.common.AdPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The ad metadata that a live stream carries ("adwData=" items) decoded into the inserted ad's data. */
@RunWith(RobolectricTestRunner.class)
public class OblenoMetadataDecoderTest {

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A plain title item goes first; the size checks show it yields no ad, so the result holds at
     * most the ad from the value.
     */
    private static List<AdMetadata> decode(String value) {
        List<AdPlayer.MetadataItem> items = new ArrayList<>();
        items.add(new AdPlayer.MetadataItem("title", "Station - Song"));
        items.add(new AdPlayer.MetadataItem("title", value));
        List<AdMetadata> result = new ArrayList<>();
        new OblenoMetadataDecoder().decode(items, m -> {
            result.add(m);
            return kotlin.Unit.INSTANCE;
        });
        return result;
    }

    @Test
    public void adItemGivesDurationIdCompanionZoneAndContext() {
        // The fields are separate base64 parts joined by commas; ctx is itself base64 and comes
        // back still encoded.
        List<AdMetadata> result = decode("adwData=" + b64("duration=15500") + "," + b64("adId=ad-7") + ","
                + b64("czid=zone-3") + "," + b64("ctx=" + b64("sport^news")));
        assertEquals(1, result.size());
        AdMetadata ad = result.get(0);
        // The item gives milliseconds: duration=15500 becomes 15.5 seconds.
        assertEquals(15.5, ad.getDuration(), 0.0001);
        assertEquals("ad-7", ad.getId());
        assertEquals("zone-3", ad.getCompanionZoneId());
        assertEquals(b64("sport^news"), ad.getContextBase64());
    }

    @Test
    public void itemsWithoutAdDataAndBrokenDurationsAreTolerated() {
        assertEquals(0, decode("Station - Another Song").size());
        // A duration that does not parse gives 0 without dropping the ad, and a missing adId gives
        // null.
        AdMetadata ad = decode("adwData=" + b64("duration=abc")).get(0);
        assertEquals(0.0, ad.getDuration(), 0.0);
        assertNull(ad.getId());
    }
}
