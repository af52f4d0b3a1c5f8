package com.bratebex.listen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginPasswordActivity;
import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.controller.activity.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.IdRes;

/** The account's subscriptions and bookmarks, and signing out, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class AccountJobsTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }

    private ListenMainApplication app;
    private MainActivity main;

    private void openMain() throws Exception {
        main = AppStart.openMain();
        app = ListenMainApplication.getInstance();
    }

    /** Types the password on the login screen and signs in. */
    private LoginPasswordActivity signIn(String password) {
        Intent intent = new Intent(app, LoginPasswordActivity.class).putExtra("email", "listener@example.com");
        // Builds the login screen directly with the email extra, skipping the screens before it.
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
        login.passwordEdit.setText(password);
        login.findViewById(IdRes.lytButton).performClick();
        return login;
    }

    @Test
    public void signOutEndsTokenAndUser() throws Exception {
        openMain();
        signIn("radio123");
        AppStart.await(() -> app.isUserLoggedIn());
        // The user id of the API's listener account.
        assertEquals("1001", app.getUserId_2());

        main.logout();
        // Both the logout feed and the signed-in flag must settle before the token and id are
        // checked.
        AppStart.await(() -> app.logoutFeed.loggedOut && !app.isUserLoggedIn());
        assertNull(app.getAuthorizationToken());
        // "-1" is the user id value with nobody signed in.
        assertEquals("-1", app.getUserIdValue());
    }

    @Test
    public void subscriptionsAndBookmarksAreKeptOnTheServer() throws Exception {
        openMain();
        BookmarkManager bookmarks = BookmarkManager.getInstance();
        AtomicInteger loads = new AtomicInteger();
        // Counts every notification from the bookmark manager, including the sign-in's load.
        bookmarks.addObserver((o, data) -> loads.incrementAndGet());
        signIn("radio123");
        AppStart.await(() -> app.isUserLoggedIn());
        // A show is taken from this list below, so it must not be empty.
        AppStart.await(() -> app.showsFeed.podcast.size() > 0);
        // the sign-in's bookmark load is in first: a reload that starts while it parses is dropped (Feed.parse)
        AppStart.await(() -> loads.get() > 0);
        ShowItem show = app.showsFeed.podcast.get(0);
        SubscriptionsManager subscriptions = SubscriptionsManager.getInstance();
        AudibleOnDemandItem episode = new AudibleOnDemandItem();
        // Only the id and type are set; the title checked below comes back from the server.
        episode.id = "9002";
        episode.type = "podcast_episode";

        subscriptions.addSubscription(show);
        bookmarks.addBookmarkAudible(episode);
        // Reloaded from the server after each change: the bookmark comes back with its episode.
        AppStart.await(() -> bookmarks.getBookmarkAudible("9002") != null);
        assertEquals("Surf schools", bookmarks.getBookmarkAudible("9002").title);

        // A list cleared on this device comes back from the server.
        subscriptions.clearSubscriptions();
        // Restarts the feed so the list is fetched again after the local clear.
        subscriptions.startSubscriptionsFeed();
        AppStart.await(subscriptions::hasSubscriptions);
        assertTrue(subscriptions.hasSubscription(show));

        // Resets the count so only the delete's notifications are counted.
        loads.set(0);
        bookmarks.deleteBookmarkAudible("9002"); // tells its observers at once, then again once reloaded
        // More than one means the reload's notification has come, not only the immediate one.
        AppStart.await(() -> loads.get() > 1);
        assertFalse(bookmarks.containsBookmarkAudible("9002"));
    }
}
