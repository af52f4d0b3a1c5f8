package com.bratebex.listen.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The premium rules the init feed and the screens read from the parsed premium status. */
public class PremiumStatusItemTest {

    /**
     * A plain Gson parse, as the feed's JSON arrives; keys the item doesn't map are ignored, so
     * each case gives only the fields it tests.
     */
    private static PremiumStatusItem parse(String json) {
        return new Gson().fromJson(json, PremiumStatusItem.class);
    }

    @Test
    public void activeTrialAndCancelledArePremiumAndAUsedTrialThatEndedHasLapsed() {
        assertTrue(parse("{\"state\":\"active\",\"payment_source\":\"play\"}").isPremium());
        assertTrue(parse("{\"state\":\"cancelled\",\"expires_at\":\"2026-12-31 00:00:00\"}").isPremium());
        // An inactive state counts as lapsed or as trial only by trial_used: true here, false in
        // the next test.
        PremiumStatusItem lapsed = parse("{\"state\":\"inactive\",\"trial_used\":true,\"payment_source\":\"play\"}");
        assertFalse(lapsed.isPremium());
        assertTrue(lapsed.isLapsed());
        assertFalse(lapsed.isTrial());
    }

    @Test
    public void neverSubscribedReadsAsTrialNotLapsed() {
        PremiumStatusItem fresh = parse("{\"state\":\"inactive\",\"trial_used\":false}");
        assertFalse(fresh.isPremium());
        assertFalse(fresh.isLapsed());
        assertTrue(fresh.isTrial());
    }
}
