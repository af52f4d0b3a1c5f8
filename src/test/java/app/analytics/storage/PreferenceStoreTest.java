package app.analytics.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private Context context;
    private PreferenceStore store;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new PreferenceStore(context);
    }

    @Test
    public void tokenAndLockDownHoldOnlyUntilTheirExpiry() {
        // A fresh store has no token.
        assertFalse(store.isTokenValid());
        // A positive expiry makes the token valid; -1 lies in the past and invalidates it.
        store.setTokenExpiry(3600L);
        assertTrue(store.isTokenValid());
        store.setTokenExpiry(-1L);
        assertFalse(store.isTokenValid());

        assertFalse(store.isLockedDown());
        // 21600 seconds is six hours.
        store.setLockDownExpiry(21600L);
        assertTrue(store.isLockedDown());
    }

    @Test
    public void dailyCountersAddUpAndErrorsAccumulate() throws Exception {
        // Counters are keyed per number as "count_location_12". Here 5 + 3 + 1 gives 9; 13 is kept
        // apart.
        store.saveCounter(context, 12, 5, "count_location");
        store.saveCounter(context, 12, 3, "count_location");
        store.incrementCount(context, 12, "count_location");
        store.saveCounter(context, 13, 2, "count_location");
        assertEquals(9, store.prefs.getInt("count_location_12", 0));
        assertEquals(2, store.prefs.getInt("count_location_13", 0));

        // saveEntry and recordApiError append to the same "API_ERRORS_12" array, in call order.
        store.saveEntry(context, 12, "{\"code\":499}");
        store.recordApiError(context, 12, "{\"code\":500}");
        JSONArray errors = new JSONArray(store.prefs.getString("API_ERRORS_12", "[]"));
        assertEquals(2, errors.length());
        assertEquals("{\"code\":500}", errors.getString(1));
    }
}
