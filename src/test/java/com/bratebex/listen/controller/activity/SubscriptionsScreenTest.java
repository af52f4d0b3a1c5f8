/*
 * Drives the app through AppStart to a signed-in main screen, then to My list's subscriptions tab
 * and its all-shows list, and checks what they show. Each test starts from subscriptionsTab, which
 * registers two subscriptions on the API server before signing in, so the app has to load them
 * from the server. The row and listed helpers read the adapter's current list rather than the
 * views, so they also see rows that are off screen. The swipe test uses the SubscriptionsManager
 * instance and the app's OkHttp dispatcher to tell when reloads and server requests have finished.
 */
package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.Dispatcher;

import app.res.IdRes;
import app.ui.MyListFragment;
import app.ui.SubscriptionsAllFragment;
import app.ui.SubscriptionsFragment;
import app.ui.SubscriptionsSortDialog;

/** My list's subscriptions tab, for a listener whose subscriptions the API holds, and its sort dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class SubscriptionsScreenTest {

    /**
     * Closes the screens AppStart opened, so the next test does not start with them.
     */
    @After
    public void closeScreens() {
        AppStart.closeAll();
    }

    /** Signs in the listener who subscribed (elsewhere) to two shows and opens My list's subscriptions tab. */
    private static MainActivity subscriptionsTab() throws Exception {
        MainActivity start = AppStart.openMain();
        // The subscriptions are made on the server side before sign-in; the listener never
        // subscribes inside the app.
        AppStart.api.subscribe("listener@example.com", 501);
        AppStart.api.subscribe("listener@example.com", 601);
        MainActivity main = MainPagesTest.signIn(start);
        main.findViewById(IdRes.lytMenuLater).performClick();
        AppStart.idle();
        TabLayout tabs = MyListFragment.getInstance().getView().findViewById(IdRes.lytTab);
        // Tab 1 of My list's tab bar is the subscriptions tab. Clicking the tab's view goes
        // through the same listener that a tap would.
        tabs.getTabAt(1).view.performClick();
        AppStart.waitFor(() -> AppStart.shows(main, "Wave Breakfast Tuesday"));
        return main;
    }

    @Test
    public void subscriptionsTabShowsTheSubscribedShowsEpisodes() throws Exception {
        MainActivity main = subscriptionsTab();

        assertTrue(SubscriptionsFragment.getInstance().subscriptionsList.isShown());
        assertTrue(AppStart.shows(main, "Wave Breakfast Tuesday"));
        // The wait scrolls on each try, because the episode can lie below the visible rows.
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Surf schools"));
        assertTrue(AppStart.shows(main, "Surf schools"));
        assertFalse(AppStart.shows(main, "Underground sounds")); // a show not subscribed to
    }

    @Test
    public void allSubscriptionsSortAToZ() throws Exception {
        MainActivity main = subscriptionsTab();
        main.findViewById(IdRes.btnAll).performClick();
        // getInstance is null until the fragment exists. It is checked first so the wait does not
        // dereference null.
        AppStart.waitFor(() -> SubscriptionsAllFragment.getInstance() != null && AppStart.shows(main, "Coastal Conversations"));
        SubscriptionsAllFragment all = SubscriptionsAllFragment.getInstance();
        // The default order puts the show with the newest episode first, which places Wave
        // Breakfast before Coastal Conversations.
        assertEquals(List.of("Wave Breakfast", "Coastal Conversations"), listed(all)); // newest episode first

        // The click listener can sit on an ancestor of the sort label, so the loop climbs through
        // the parents until it reaches a view that has one.
        View sortRow = all.getView().findViewById(IdRes.txtSort);
        while (!sortRow.hasOnClickListeners()) sortRow = (View) sortRow.getParent();
        sortRow.performClick();
        // Idling lets the sort dialog attach as a child fragment before it is looked up.
        AppStart.idle();
        ((SubscriptionsSortDialog) all.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(IdRes.txtAZ).performClick();
        AppStart.await(() -> listed(all).equals(List.of("Coastal Conversations", "Wave Breakfast"))); // the list is diffed off the main thread
    }

    /** A show swiped away, brought back with undo and swiped away again before the list reloads. */
    @Test
    public void showSwipedAwayAgainAfterUndoIsUnsubscribedOnTheServer() throws Exception {
        MainActivity main = subscriptionsTab();
        main.findViewById(IdRes.btnAll).performClick();
        AppStart.waitFor(() -> SubscriptionsAllFragment.getInstance() != null && AppStart.shows(main, "Coastal Conversations"));
        SubscriptionsAllFragment all = SubscriptionsAllFragment.getInstance();
        // AtomicInteger lets the listener change the count while the waiting lambda reads it.
        AtomicInteger updates = new AtomicInteger();
        SubscriptionsManager.getInstance().addListener(new SubscriptionsManager.SubscriptionsListener() {
            public void subscriptionsUpdated() { updates.incrementAndGet(); }
            public void subscriptionsFilterUpdated() { }
        });
        all.adapter.deleteItem(row(all, "Coastal Conversations")); // as the row's swipe does
        AppStart.await(() -> updates.get() > 1); // at once, and again once reloaded

        advert.Feed.background = true; // the reloads from the server wait, as on a slow connection
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick(); // undo
        // The second swipe must come after the undo's POST has been answered, or the test would
        // not cover the order it is meant to check.
        answered("POST");
        AppStart.await(() -> row(all, "Coastal Conversations") >= 0);
        // This delete is made while the reload from the server is still held back, which is the
        // case under test.
        all.adapter.deleteItem(row(all, "Coastal Conversations"));
        answered("DELETE");

        // The count is reset so that only updates after the feed is released are counted.
        updates.set(0);
        advert.Feed.background = false;
        AppStart.await(() -> updates.get() > 0); // reloaded
        // Only Wave Breakfast is left, so the later DELETE took effect over the undo's POST.
        assertEquals(List.of("Wave Breakfast"), SubscriptionsManager.getInstance().getSubscribedShows(false).stream().map(s -> s.title).collect(Collectors.toList()));
    }

    /** Waits until the app's subscription requests of the method are answered. */
    private static void answered(String method) throws InterruptedException {
        // Checks both running and queued calls. The wait ends when none of them uses the method on
        // a path ending in /subscriptions, so it returns at once if no such request was ever made.
        Dispatcher calls = advert.Feed.getOkHttpClient().dispatcher();
        AppStart.await(() -> Stream.concat(calls.runningCalls().stream(), calls.queuedCalls().stream())
                .noneMatch(c -> c.request().method().equals(method) && c.request().url().encodedPath().endsWith("/subscriptions")));
    }

    private static int row(SubscriptionsAllFragment all, String title) {
        // Rows without a show map to an empty title, which keeps indexes equal to adapter
        // positions. indexOf gives -1 when the title is absent, for example after a delete.
        List<String> titles = all.adapter.getCurrentList().stream().map(i -> i.show == null ? "" : i.show.title).collect(Collectors.toList());
        return titles.indexOf(title);
    }

    private static List<String> listed(SubscriptionsAllFragment all) {
        // Rows without a show are dropped, so only show titles are compared, in adapter order.
        return all.adapter.getCurrentList().stream().filter(i -> i.show != null).map(i -> i.show.title).collect(Collectors.toList());
    }
}
