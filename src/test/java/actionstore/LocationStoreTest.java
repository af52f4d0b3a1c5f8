package actionstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.norrilor.serendipity.internal.modules.location.model.ContainerLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationStoreTest {

    private static Location fix(double lat, double lng, long time) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setAccuracy(12f);
        return location;
    }

    @Test
    public void storedFixesAreReadBackOnceAsUnseen() {
        Context context = RuntimeEnvironment.getApplication();
        LocationStore store = new LocationStore(context);
        // Both fixes are new, so both count as unseen. The offset, 3600000 ms, is read back as
        // given.
        long unseen = store.insertLocations(Arrays.asList(fix(51.5, -0.12, 1000L), fix(51.6, -0.13, 2000L)), 5L, 3600000L);
        assertEquals(2L, unseen);

        // Reading with true consumes the fixes: the second read at the end finds none.
        List<ContainerLocation> first = new LocationStore(context).fetchUnseenLocations(true);
        assertEquals(2, first.size());
        // The fixes come back in insertion order, which here is also time order.
        assertEquals(1000L, first.get(0).getTime());
        assertEquals(51.6, first.get(1).getLatitude(), 1e-9);
        assertEquals("gps", first.get(1).getProvider());
        assertEquals(3600000L, first.get(1).getOffset());
        // The projected axes are filled on insert, so they are not left at zero.
        assertTrue(first.get(0).getYLatitude() != 0.0);

        assertTrue(new LocationStore(context).fetchUnseenLocations(true).isEmpty());
    }
}
