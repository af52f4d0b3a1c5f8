package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.PageItemType;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.res.IdRes;
import app.ui.HomeFragment2;

/** The main screen that the launcher opens, fed by the local stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class MainScreenTest {

    /**
     * Runs after every test, also after one that fails, so no screen this test opened is left to
     * the next.
     */
    @After
    public void closeScreens() {
        AppStart.closeAll();
    }


    @Test
    public void launcherOpensTheMainScreenOnItsHomePage() throws Exception {
        MainActivity main = AppStart.openMain();

        assertFalse("the main screen closed itself while setting up", main.isFinishing());
        assertEquals(MainActivity.HOME_PAGE, main.currentPage);
        assertTrue(main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame) instanceof HomeFragment2);
        assertEquals(View.VISIBLE, main.findViewById(IdRes.recItems).getVisibility());
        // The served shows feed has shows, so the Shows and My List tabs stay in the nav bar.
        assertEquals(View.VISIBLE, main.navMenu.findViewById(IdRes.lytMenuShows).getVisibility());
        assertEquals(View.VISIBLE, main.navMenu.findViewById(IdRes.lytMenuLater).getVisibility());
        assertEquals(View.VISIBLE, main.homeTab.getVisibility());
        // The tab labels come from the languages feed, in the language the init feed names.
        assertEquals("Home", main.homeTab.getText().toString());

        // The home list scrolls to its end, past its advert row (which hands the engine to its ad request).
        RecyclerView list = main.findViewById(IdRes.recItems);
        // Starts false and stays false unless at least one row has either advert view type; the
        // OR-assign keeps a match found earlier in the loop.
        boolean advert = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int type = list.getAdapter().getItemViewType(i);
            advert |= type == PageItemType.AD.getValue() || type == PageItemType.AD_NO_BLOCKS.getValue();
        }
        assertTrue("no advert row among " + list.getAdapter().getItemCount(), advert);
        // Capped at 100 steps of 300 px (30,000 px in all), so a list that never reports its end
        // cannot loop forever. Idling after each step lets the list bind and lay out the rows it
        // scrolled to.
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 300);
            AppStart.idle();
        }
        // The last visible position equals the item count minus one only when the final row is on
        // screen. For example, with 12 rows it must be 11.
        assertEquals(list.getAdapter().getItemCount() - 1, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
    }

    /** A kisapp link from outside the app reaches the launcher, which hands it to the main screen's deep-link handling. */
    @Test
    public void outsideLinkOpensItsPage() throws Exception {
        AppStart.serve();
        // Resolving with CATEGORY_BROWSABLE matches only activities whose intent filter declares
        // that category, as links opened from a browser require.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kisapp://settings")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(BauerIntroActivity.class.getName(), target.activityInfo.name);

        // setClassName makes the launched intent explicit to the resolved activity while keeping
        // its action, data and category.
        MainActivity main = AppStart.next(AppStart.launch(link.setClassName(target.activityInfo.packageName, target.activityInfo.name)), MainActivity.class);
        // The deep link may switch the page only after the launch returns, so the test waits
        // before asserting.
        AppStart.waitFor(() -> main.currentPage == MainActivity.SETTINGS_PAGE);
        assertEquals(MainActivity.SETTINGS_PAGE, main.currentPage);
    }

    @Test
    public void nowPlayingButtonOpensTheNowPlayingScreen() throws Exception {
        MainActivity main = AppStart.openMain();
        main.findViewById(IdRes.btnNowPlaying).performClick();
        NowPlayingActivity screen = AppStart.next(main, NowPlayingActivity.class);
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.recItems).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.imgNowPlaying).getVisibility());
    }
}
