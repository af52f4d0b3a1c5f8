package com.renvolia.framework.model.okhttp3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.streaming.Preferences;

/** The rules that decide whether a pre-roll advert may play now. */
@RunWith(RobolectricTestRunner.class)
public class AimAdvertTest {

    @Test
    public void displayRulesLimitWhenAnAdvertPlays() throws Exception {
        Preferences shown = new Preferences();
        // The shown-advert records live in these preferences, so every check below sees those made
        // before it.
        shown.load(RuntimeEnvironment.getApplication(), "AimAdvertSettings");

        AimAdvert oncePerDay = advert("{id:'a', dailyThrottle:'1'}");
        // A false second argument only checks. A true one records a showing, so under
        // dailyThrottle 1 the third call fails.
        assertTrue(oncePerDay.isValid(shown, false));
        assertTrue("a check alone uses up nothing", oncePerDay.isValid(shown, true));
        assertFalse(oncePerDay.isValid(shown, true));

        AimAdvert hourly = advert("{id:'b', minimumAdGap:'3600'}");
        // Right after one recorded showing, a minimumAdGap of 3600 rejects the next.
        assertTrue(hourly.isValid(shown, true));
        assertFalse(hourly.isValid(shown, true));

        // An end date in the past and a start date in the future both reject the advert.
        assertFalse(advert("{id:'c', endDate:'2000-01-01T00:00:00Z'}").isValid(shown, false));
        assertFalse(advert("{id:'d', startDate:'2999-01-01T00:00:00Z'}").isValid(shown, false));
        // An empty days list allows no day.
        assertFalse(advert("{id:'e', days:''}").isValid(shown, false));
    }

    private static AimAdvert advert(String json) throws Exception {
        return new AimAdvert(new JSONObject(json));
    }
}
