package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.SourcepointManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import app.api.ListenUrls;
import app.res.IdRes;
import app.ui.ContinueListeningFragment;
import app.ui.RateDialogFragment;

/** The listener's own pages: continue listening, a show's episodes played from its page, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class ListeningPagesTest {

    /** A new process has no progress or consent manager yet: those an earlier test made hold that test's Application. */
    @Before
    public void freshStart() throws Exception {
        for (Class<?> manager : new Class<?>[]{ListeningManager.class, SourcepointManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Every media source reports 1 800 000 ms (30 minutes). The tests' progress figures rest
        // on this: 600 000 ms played leaves 20 minutes, or 33 %.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1800000, 0));
    }

    @After
    public void closeScreens() {
        // Stops the screens' feeds, so they do not poll into the next test.
        closeAll();
    }

    @Test
    public void continueListeningListsThePartPlayedEpisode() throws Exception {
        MainActivity main = MainPagesTest.signIn(openMain());
        AudiblesFeed episodes = new AudiblesFeed();
        episodes.setUrl(ListenUrls.getAudiblesUrl(main.listenApp.showsFeed.getShowItem(501)));
        episodes.load();
        // Throws NoSuchElementException if the feed has no episode with that title.
        AudibleOnDemandItem episode = episodes.getAllAudibles().stream().filter(a -> a.title.equals("Lighthouse keepers")).findFirst().get().toAudibleOnDemandItem();
        main.listenApp.playAudibleOnDemand(episode);
        await(() -> main.listenApp.isOnDemandPlaying());
        // 600 000 ms is the 10 minutes of the assert below.
        main.listenApp.seekOnDemand(600000);
        // The seek is only requested here, so the test waits until the player reports the new
        // position.
        await(() -> main.listenApp.getOnDemandPosition() >= 600000);
        main.listenApp.pauseResumeOnDemand(); // the pause posts the position

        main.findViewById(IdRes.lytMenuLater).performClick(); // my list opens on its continue tab
        await(() -> shows(main, "Lighthouse keepers"));
        assertTrue(ContinueListeningFragment.getInstance().recyclerView.isShown());
        assertTrue(shows(main, "20  minutes left")); // 10 of 30 minutes played
        // 600 000 of 1 800 000 ms is 33.3 %, which the progress bar shows as 33.
        assertEquals(33, ((ProgressBar) ContinueListeningFragment.getInstance().recyclerView.findViewById(IdRes.prgListen)).getProgress());
    }

    @Test
    public void episodePlaysFromItsShowPage() throws Exception {
        MainActivity main = openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        await(() -> MainPagesTest.button(main.getWindow().getDecorView(), "Coastal Conversations") != null);
        MainPagesTest.button(main.getWindow().getDecorView(), "Coastal Conversations").performClick();
        // Each round scrolls the show page's list 150 px further until the episode's row is laid
        // out.
        await(() -> scrollToShow(main, "Surf schools"));

        View play = playButton(main.getWindow().getDecorView(), "Surf schools");
        play.performClick();
        // The play button's tag is the episode it plays.
        await(() -> main.listenApp.isAudiblePlaying((AudibleOnDemandItem) play.getTag()));
        // The playlist's current entry is the clicked episode, whose id in the served feed is
        // 9002.
        assertEquals("9002", main.listenApp.playlist.get(main.listenApp.playlistIdx).id);
    }

    /** From the second start after the first one's consent, each start counts; the config's count reached, the app asks for a rating. */
    @Test
    public void rateDialogAsksOnALaterStart() throws Exception {
        MainPagesTest.signIn(openMain()); // the second main screen, back from the login screens, counts the first use
        MainActivity third = next(launch(), MainActivity.class); // the app opened again

        // The dialog is found by its title text, used as its fragment tag.
        RateDialogFragment rate = (RateDialogFragment) third.getSupportFragmentManager().findFragmentByTag("Enjoying The Wave?");
        assertEquals("Tell others in a review", ((TextView) rate.getDialog().findViewById(IdRes.txtMessage)).getText().toString());
        rate.getDialog().findViewById(IdRes.txtNo).performClick();
        assertTrue(third.listenApp.settings.contains("rateDisable")); // never asks again
    }

    private static View playButton(View view, String title) {
        // The match needs the play button's id, an episode tag and the exact title, so the
        // episode's other tagged views are not returned.
        if (view.getId() == IdRes.imgPlay && view.getTag() instanceof AudibleOnDemandItem && title.equals(((AudibleOnDemandItem) view.getTag()).title)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = playButton(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
