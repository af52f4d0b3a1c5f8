package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.ShowItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.api.ListenUrls;
import app.res.IdRes;
import app.ui.AudiblesFragment;

/** The now playing screen's links back to the main screen (its result to request 1238). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class NowPlayingPagesTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }

    @Test
    public void playingShowsEpisodeOpensTheShowsPage() throws Exception {
        MainActivity main = AppStart.openMain();
        AppStart.await(() -> main.listenApp.showsFeed.getShowItem(501) != null);
        ShowItem show = main.listenApp.showsFeed.getShowItem(501);
        AudiblesFeed episodes = new AudiblesFeed(); // as the show's page loads them
        episodes.setShow(show);
        episodes.setUrl(ListenUrls.getAudiblesUrl(show));
        episodes.load();
        main.listenApp.playAudible(episodes.getAllAudibles().get(0));

        main.findViewById(IdRes.btnNowPlaying).performClick();
        // Peeking leaves the request in Robolectric's queue for next to open. The intent is kept
        // to send the screen's result back for this request.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        NowPlayingActivity screen = AppStart.next(main, NowPlayingActivity.class);
        // Pauses and stops the main screen, as Android does to an activity fully covered by
        // another, so the restart and resume below follow the real order.
        AppStart.controller(main).pause().stop(); // under the full screen player
        // More than two rows is the test's sign that episode rows have arrived. findFirst().get()
        // below throws if there is still no episode row.
        AppStart.await(() -> screen.adapter.getItemCount() > 2);
        PageItem row = screen.pageManager.getItems().stream().filter(i -> i.audible != null).findFirst().get();
        RecyclerView list = screen.findViewById(IdRes.recItems);
        // findViewWithTag sees only rows the RecyclerView has bound, so the row is first scrolled
        // into view.
        list.scrollToPosition(screen.pageManager.getItems().indexOf(row));
        AppStart.idle();
        assertTrue(AppStart.shows(list, row.audible.title));
        list.findViewWithTag(row.audible).performClick(); // another episode of the playing show
        assertTrue(screen.isFinishing());

        AppStart.controller(main).restart(); // back on top, then the result, then resumed
        // Forwards the screen's own result code and intent, as the system would on its finish.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.controller(main).resume();
        AppStart.await(() -> main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame) instanceof AudiblesFragment);
        AudiblesFragment page = (AudiblesFragment) main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame);
        assertEquals(show, page.show);
        // Scrolls 100 px per try until the episode rows below the header are bound.
        AppStart.await(() -> { // its episodes, below the show's header
            page.recyclerView.scrollBy(0, 100);
            return AppStart.shows(page.recyclerView, "Surf schools");
        });
    }
}
