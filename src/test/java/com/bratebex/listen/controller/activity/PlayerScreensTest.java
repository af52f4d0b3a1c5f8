package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.res.IdRes;
import app.ui.PostcodeSearchFragment;

/** Screens that the player and the settings page open: region, car mode, sleep timer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class PlayerScreensTest {

    @After
    public void closeScreens() {
        AppStart.closeAll();
    }


    @Test
    public void regionScreenShowsTheStationsRegions() throws Exception {
        MainActivity main = AppStart.openMain();
        // What a region row of the settings page does (rows show once a region is stored).
        StationItem station = ListenMainApplication.getInstance().getDefaultStation();
        main.startRegionActivity(station, true);

        RegionActivity region = AppStart.next(main, RegionActivity.class);
        assertEquals(station.getId(), region.station.getId());
        // At least one page shows the pager was filled for the station.
        assertTrue(((ViewPager) region.findViewById(IdRes.viewPager)).getAdapter().getCount() > 0);
    }

    /**
     * The search tab lists the station's areas nearest the searched place first. Robolectric's geocoder
     * doesn't answer the blocking look-up the tab makes, so the test goes on from the place it would give.
     */
    @Test
    public void postcodeSearchListsTheNearestAreasFirst() throws Exception {
        MainActivity main = AppStart.openMain();
        main.startRegionActivity(ListenMainApplication.getInstance().getDefaultStation(), true);
        RegionActivity region = AppStart.next(main, RegionActivity.class);
        ((ViewPager) region.findViewById(IdRes.viewPager)).setCurrentItem(1);
        AppStart.idle();
        // findFirst().get() throws NoSuchElementException if the search fragment was not added.
        PostcodeSearchFragment search = (PostcodeSearchFragment) region.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostcodeSearchFragment).findFirst().get();
        search.startPostcodeSearchFeed(51.46, -2.6); // Bristol
        RecyclerView results = region.findViewById(IdRes.recSearchItems);
        // Results arrive asynchronously. Waiting for exactly three bound rows means the order is
        // checked on the full list.
        AppStart.waitFor(() -> results.getChildCount() == 3);

        assertTrue(AppStart.shows(results.getChildAt(0), "Bristol"));
        assertTrue(AppStart.shows(results.getChildAt(1), "Cardiff"));
        assertTrue(AppStart.shows(results.getChildAt(2), "Swansea"));
    }

    @Test
    public void settingsOpenCarModeAndTheSleepTimer() throws Exception {
        MainActivity main = AppStart.openMain();
        // The settings page's buttons exist only once its tab is shown and the looper has run.
        main.settingsTab.performClick();
        AppStart.idle();

        main.findViewById(IdRes.btnCarMode).performClick();
        CarModeActivity car = AppStart.next(main, CarModeActivity.class);
        assertFalse(car.isFinishing());
        assertEquals(View.VISIBLE, car.findViewById(IdRes.txtNowPlaying).getVisibility());
        ListenMainApplication app = ListenMainApplication.getInstance();
        TextView nowPlaying = car.findViewById(IdRes.txtNowPlaying);
        assertEquals(app.currentStation.getName(), nowPlaying.getText().toString());
        // Next and Previous move through the app's stations, passing over the premium-only one for
        // an unpaid listener.
        AppStart.await(() -> app.allStationsFeed.getStationListItem("twachill") != null);
        assertEquals("twa", app.currentStation.getRootAttribute("id"));
        car.findViewById(IdRes.btnNext).performClick();
        AppStart.idle();
        assertEquals("twagold", app.currentStation.getRootAttribute("id"));
        assertEquals(app.currentStation.getName(), nowPlaying.getText().toString());
        car.findViewById(IdRes.btnNext).performClick();
        AppStart.idle();
        assertEquals("twastories", app.currentStation.getRootAttribute("id"));
        // Previous steps back one, from twastories to twagold.
        car.findViewById(IdRes.btnPrevious).performClick();
        AppStart.idle();
        assertEquals("twagold", app.currentStation.getRootAttribute("id"));
        assertEquals(app.currentStation.getName(), nowPlaying.getText().toString());

        main.findViewById(IdRes.btnSleepTimer).performClick();
        SleepActivity sleep = AppStart.next(main, SleepActivity.class);
        ((EditText) sleep.findViewById(IdRes.edtTime)).getText().insert(1, "5"); // types 5 over the minutes' second digit
        // The field keeps its mm:ss form. 05:00 is five minutes.
        assertEquals("05:00", ((EditText) sleep.findViewById(IdRes.edtTime)).getText().toString());
        sleep.findViewById(IdRes.btnSet).performClick();
        // 5 minutes × 60 = 300 seconds.
        assertEquals(300, ListenMainApplication.getInstance().sleepTimerSecondsRemaining);
        assertEquals(View.VISIBLE, sleep.findViewById(IdRes.btnCancel).getVisibility());
    }
}
