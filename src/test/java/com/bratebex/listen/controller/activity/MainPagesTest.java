/*
 * Robolectric tests that start the app against a local test server, open each tab of the main
 * screen and assert what its page shows and what its controls open. Every test reaches
 * MainActivity through AppStart: serve with launch, or openMain. Between steps it lets the main
 * looper and background work advance with waitFor, await and idle, and it takes each screen a
 * click started with next. The view finders button and episodeRow walk the view tree by tag and
 * are also used by ScreenWalkTest. signIn and logIn drive the two login screens for the bookmarks
 * and premium tests.
 */
package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;

import com.renvolia.framework.player.NativeStreamingBinder;
import com.renvolia.framework.player.StreamingApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.ListenUrls;
import app.api.server.ListenApiServer;
import app.res.IdRes;
import app.ui.AudiblesFragment;
import app.ui.BookmarksFragment;
import app.ui.BookmarksSortDialog;
import app.ui.EpisodePreviewDialog;
import app.ui.MyListFragment;
import app.ui.PremiumDialogFragment;
import app.ui.SettingsFragment;
import app.ui.StationsFragment;
import com.soldanex.thewave.BauerIntroActivity;
import localserver.LocalServer;

/** The main screen's tab pages, opened from the nav bar, each showing what the app's feeds served. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class MainPagesTest {

    /**
     * Runs after every test, passed or failed, handing cleanup to AppStart.closeAll so one test's
     * screens don't carry into the next.
     */
    @After
    public void closeScreens() {
        AppStart.closeAll();
    }


    /**
     * The fragment attached to the main screen's content frame, which is the page the last tab
     * click put there; the callers cast it, so a different page fails with a ClassCastException.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);
    }

    /** The stations tab lists the served stations; a station's button plays its own stream, named in the notification and car mode. */
    @Test
    public void stationsTabListsTheServedStations() throws Exception {
        // Uses the LocalServer that AppStart.serve returns, whose base URL the stream URL
        // assertion below is built from.
        LocalServer local = AppStart.serve();
        // Set before the splash screen launches, so the station played later streams from this
        // server under its /live/ path.
        AppStart.api.streamBaseUrl = local.baseUrl() + "/live/";
        BauerIntroActivity splash = AppStart.launch();
        // Waits for the application to settle on a current language before taking the screen the
        // splash started.
        AppStart.waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
        MainActivity main = AppStart.next(splash, MainActivity.class);
        main.stationsTab.performClick();
        AppStart.waitFor(() -> AppStart.shows(main, "The Wave"));

        assertTrue(page(main) instanceof StationsFragment);
        assertTrue(AppStart.shows(main, "The Wave"));

        ListenMainApplication app = main.listenApp;
        List<String> titles = new ArrayList<>();
        // Collects the text of every METADATA player event in arrival order; an empty list after
        // the wait below means no title reached the app.
        app.addAudioEventListener(e -> { if (e.state == StreamingApplication.PlayerState.METADATA) titles.add(e.data.getString("metadata")); });
        // Each source the media player shadow opens reports 3,600,000 ms, an hour, with a
        // preparation delay of 0, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION); // the listener allowed it
        // scrollToShow is retried until the station's row is on screen, because the list may not
        // have laid it out yet.
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Wave Gold"));
        button(main.getWindow().getDecorView(), "Wave Gold").performClick(); // a station of one area
        AppStart.idle();
        // The binder is expected to be a NativeStreamingBinder; any other kind fails here with a
        // ClassCastException.
        NativeStreamingBinder player = (NativeStreamingBinder) app.streamingServiceBinder;
        // The URL must sit under this server's /live/ base, followed by the station's own path
        // segment, so the button played that station and no other.
        assertTrue(player.getMediaUrl(), player.getMediaUrl().startsWith(local.baseUrl() + "/live/twagold/"));
        // the media player that Robolectric stands in for reads no audio: the test reads the player's proxy
        Thread reader = new Thread(() -> {
            // Keeps reconnecting for up to 20 s of real time, with a 50 ms pause after each failed
            // connection; once a stream ends it connects again.
            for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
                // The proxy is asked for its port followed by the player's full media URL as the
                // path.
                try (InputStream audio = new URL("http://127.0.0.1:" + player.proxy.getPort() + "/" + player.getMediaUrl()).openStream()) {
                    // The bytes are dropped: only the pull through the proxy matters.
                    while (audio.read(new byte[4096]) != -1) { }
                } catch (Exception notYet) {
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
                }
            }
        });
        reader.start();
        // At most 100 rounds of 100 ms of looper time and 50 ms of real sleep, about 5 s in all,
        // stopping early once a title has arrived.
        for (int i = 0; i < 100 && titles.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // An interrupt ends the reader only while it sleeps between attempts; otherwise it runs
        // until its own 20 s limit.
        reader.interrupt();
        // The first title must carry the station's path inside StreamTitle, proving the metadata
        // came from the stream just played; the list is printed if it doesn't.
        assertTrue(titles.toString(), !titles.isEmpty() && titles.get(0).contains("StreamTitle='twagold/"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a missing title into "null", so such a notification just fails the
        // match instead of throwing.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Wave Gold".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));

        // Car mode shows the now playing item, and the assertion below reads its song title, so it
        // must exist before the screen opens.
        AppStart.await(() -> app.getNowPlayingItem() != null);
        main.settingsTab.performClick();
        AppStart.idle();
        // The car mode button is on the settings page, which is why the settings tab is opened
        // first.
        main.findViewById(IdRes.btnCarMode).performClick();
        CarModeActivity car = AppStart.next(main, CarModeActivity.class);
        String track = ((TextView) car.findViewById(IdRes.txtNowPlaying)).getText().toString();
        // The text must begin with the app's current song title, and that title must be one of two
        // expected ones.
        assertTrue(track, track.startsWith(app.getNowPlayingItem().eventSongTitle)
                && (track.startsWith("Golden Years") || track.startsWith("Evergreen")));
        app.stopStreaming();
        // The media info provider set above is static, so it is cleared here.
        ShadowMediaPlayer.resetStaticState();
    }

    /** A related station that the station list leaves out is passed over: the tab still lists the related and all stations after it. */
    @Test
    public void stationsTabListsAllStationsPastAnUnlistedRelatedStation() throws Exception {
        ListenApiServer server = new ListenApiServer();
        // The station is left out of the station list but still named as related, so the tab must
        // cope with a related id it can't find.
        server.unlisted.add("twachill"); // still among The Wave's related stations
        MainActivity main = AppStart.openMain(server, MainActivity.class);
        main.stationsTab.performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "City FM"));

        assertTrue(AppStart.shows(main, "City FM")); // in the all stations section only
    }

    /**
     * Opens the shows tab, picks a featured show, checks its episode list and one episode's
     * preview, then opens a show that isn't featured.
     */
    @Test
    public void showOpensItsEpisodes() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        // The show's button appears only after the shows feed has loaded, so the test waits for it
        // before clicking.
        AppStart.waitFor(() -> showButton(main.getWindow().getDecorView(), "Coastal Conversations") != null);
        showButton(main.getWindow().getDecorView(), "Coastal Conversations").performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Lighthouse keepers"));

        // The episode list is found among all attached fragments; if none was added, get throws
        // NoSuchElementException and the test fails there.
        AudiblesFragment episodes = (AudiblesFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AudiblesFragment).findFirst().get();
        assertTrue(AppStart.shows(main, "Lighthouse keepers"));

        // An episode's row opens its preview.
        episodeRow(episodes.getView(), "Lighthouse keepers").performClick();
        AppStart.idle();
        // The preview is added to the episode list's own fragment manager under this tag, not to
        // the activity's.
        EpisodePreviewDialog preview = (EpisodePreviewDialog) episodes.getChildFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        assertEquals("Lighthouse keepers", ((TextView) preview.getDialog().findViewById(IdRes.txtEpisodeTitle)).getText().toString());
        assertTrue(preview.getDialog().findViewById(IdRes.imgPlay).isShown());

        // A show that isn't featured opens from its own row as well.
        preview.dismiss();
        main.findViewById(IdRes.lytMenuShows).performClick();
        AppStart.waitFor(() -> showButton(main.getWindow().getDecorView(), "Wave Breakfast") != null);
        showButton(main.getWindow().getDecorView(), "Wave Breakfast").performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Wave Breakfast Monday"));
        assertTrue(AppStart.shows(main, "Wave Breakfast Monday"));
    }

    /**
     * Depth-first search in child order for the first view whose tag is an episode with exactly
     * this title and whose id is lytButton, so inner views that share the tag are passed over;
     * null if none matches.
     */
    static View episodeRow(View view, String title) {
        if (view.getTag() instanceof AudibleOnDemandItem && title.equals(((AudibleOnDemandItem) view.getTag()).title) && view.getId() == IdRes.lytButton) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = episodeRow(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A premium station tapped by an unpaid listener opens the premium dialog and doesn't become
     * the current station.
     */
    @Test
    public void premiumStationStaysLockedForAnUnpaidListener() throws Exception {
        MainActivity main = AppStart.openMain();
        main.stationsTab.performClick();
        AppStart.waitFor(() -> AppStart.scrollToShow(main, "Wave Chill"));
        button(main.getWindow().getDecorView(), "Wave Chill").performClick();
        AppStart.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PremiumDialog") != null);

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("PremiumDialog") instanceof PremiumDialogFragment);
        assertFalse(ListenMainApplication.getInstance().isUserPremium());
        StationItem current = ListenMainApplication.getInstance().currentStation;
        // Passes when nothing is playing as well as when another station is, since a null current
        // station is compared as null.
        assertNotEquals("twachill", current == null ? null : current.getId());

        // The buy button signs the listener in, then goes to the store, which answers unpaid.
        PremiumDialogFragment dialog = (PremiumDialogFragment) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        dialog.getView().findViewById(IdRes.lytButton).performClick();
        // The sign-in request is read without being answered, so it can be answered once the login
        // screens are done.
        Intent signIn = shadowOf(main).peekNextStartedActivityForResult().intent;
        logIn(main);
        // The request is answered as cancelled; the login done through the screens is what the
        // isUserLoggedIn assertion checks.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        AppStart.await(() -> ShadowToast.showedToast("Purchase failed (PurchaseNotAllowedError)"));
        assertTrue(ListenMainApplication.getInstance().isUserLoggedIn());
        assertFalse(ListenMainApplication.getInstance().isUserPremium());
    }

    /**
     * Finds a show's list button the same way as a station's.
     */
    private static View showButton(View view, String title) {
        return button(view, title);
    }

    /** The list button for the named show or station (its tag is the row's page item or station). */
    static View button(View view, String name) {
        // A page item gives its show's title, and only when it has a show; a station list item
        // gives its name; any other tag gives null, and null never equals the name.
        Object tag = view.getTag();
        String tagName = tag instanceof PageItem && ((PageItem) tag).show != null ? ((PageItem) tag).show.getTitle()
                : tag instanceof StationListItem ? ((StationListItem) tag).getName() : null;
        // Only a view with a click listener counts, so the button is picked over other views
        // carrying the same tag; the search is depth-first in child order and the first match
        // wins.
        if (name.equals(tagName) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void myListTabShowsItsThreeLists() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.lytMenuLater).performClick();
        AppStart.idle();

        MyListFragment page = (MyListFragment) page(main);
        // The page must hold three lists in its pager, with the tab strip that switches them
        // shown.
        assertEquals(3, page.pagerAdapter.getItemCount());
        assertEquals(View.VISIBLE, page.getView().findViewById(IdRes.lytTab).getVisibility());
    }

    @Test
    public void bookmarksTabSortsByTheChosenOrder() throws Exception {
        // Bookmarks are kept per listener on the server, so the test signs in before adding any.
        MainActivity main = signedIn();
        AudiblesFeed episodes = new AudiblesFeed();
        // The episode URL is built from show 501 in the app's shows feed; load is followed at once
        // by getAllAudibles, so it must have finished by the time it returns.
        episodes.setUrl(ListenUrls.getAudiblesUrl(main.listenApp.showsFeed.getShowItem(501)));
        episodes.load();
        String[] added = {"Surf schools", "Lighthouse keepers"};
        for (int i = 0; i < added.length; i++) {
            String title = added[i];
            // Copied into a per-turn local for the lambda: 1 after the first title, 2 after the
            // second.
            int count = i + 1;
            // get throws if the feed has no episode with the title, failing the test there.
            BookmarkManager.getInstance().addBookmarkAudible(episodes.getAllAudibles().stream().filter(a -> a.title.equals(title)).findFirst().get().toAudibleOnDemandItem());
            // Each bookmark is waited for before the next is added, so the server records them one
            // at a time in this order.
            AppStart.waitFor(() -> BookmarkManager.getInstance().getBookmarkAudibles().size() == count); // the server has it
        }
        main.findViewById(IdRes.lytMenuLater).performClick();
        AppStart.idle();
        ((MyListFragment) page(main)).pager.setCurrentItem(2, false);
        AppStart.waitFor(() -> AppStart.shows(main, "Surf schools") && AppStart.shows(main, "Lighthouse keepers"));
        BookmarksFragment bookmarks = (BookmarksFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BookmarksFragment).findFirst().get();
        assertTrue(AppStart.shows(main, "Surf schools"));

        View sortRow = bookmarks.getView().findViewById(IdRes.txtSort);
        while (!sortRow.hasOnClickListeners()) sortRow = (View) sortRow.getParent();
        sortRow.performClick();
        AppStart.idle();
        ((BookmarksSortDialog) bookmarks.getChildFragmentManager().getFragments().get(0)).getDialog().findViewById(IdRes.txtPublished).performClick();
        AppStart.waitFor(() -> "Surf schools".equals(firstListed(bookmarks)));
        assertEquals("Surf schools", firstListed(bookmarks)); // newest first
    }

    /**
     * The title of the first entry in the adapter's current list that has an on-demand episode,
     * skipping entries without one; null when there is none.
     */
    private static String firstListed(BookmarksFragment list) {
        return list.bookmarkAdapter.getCurrentList().stream().filter(i -> i.onDemand != null).map(i -> i.onDemand.title).findFirst().orElse(null);
    }

    /** Signs the stored listener in through the login screens from the settings page and returns the main screen they lead back to. */
    private static MainActivity signedIn() throws Exception {
        return signIn(AppStart.openMain());
    }

    /**
     * Opens the login screens from the settings page's account button and returns the main screen
     * that the password screen leads to.
     */
    static MainActivity signIn(MainActivity main) throws Exception {
        main.settingsTab.performClick();
        AppStart.idle();
        main.findViewById(IdRes.btnAccountLogin).performClick();
        LoginPasswordActivity password = logIn(main);
        AppStart.idle();
        return AppStart.next(password, MainActivity.class);
    }

    /** The login screens that the screen opened: the listener's e-mail, then the password. */
    private static LoginPasswordActivity logIn(Activity from) throws Exception {
        // Fills in the e-mail and taps the button, then does the same on the password screen,
        // which the caller then leaves.
        LoginActivity login = AppStart.next(from, LoginActivity.class);
        ((EditText) login.findViewById(IdRes.edtEmail)).setText("listener@example.com");
        login.findViewById(IdRes.lytButton).performClick();
        LoginPasswordActivity password = AppStart.next(login, LoginPasswordActivity.class);
        ((EditText) password.findViewById(IdRes.edtPassword)).setText("radio123");
        password.findViewById(IdRes.lytButton).performClick();
        WebView web = password.findViewById(IdRes.webHidden); // Robolectric's WebView loads nothing: the test tells the screen the hidden page loaded
        // Waits until the password screen has loaded a URL into its hidden web view, then reports
        // that URL as finished to the screen's own client.
        AppStart.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return password;
    }

    @Test
    public void settingsTabShowsTheSettings() throws Exception {
        MainActivity main = AppStart.openMain();
        main.settingsTab.performClick();
        AppStart.idle();

        // The settings page must be attached, with the autoplay switch and car mode button shown
        // and the version label reading "v1.0".
        assertTrue(page(main) instanceof SettingsFragment);
        assertTrue(main.findViewById(IdRes.swiAutoplay).isShown());
        assertTrue(main.findViewById(IdRes.btnCarMode).isShown());
        assertEquals("v1.0", ((TextView) main.findViewById(IdRes.txtGeneralVersionNo)).getText().toString());
    }
}
