/*
 * One Robolectric test, with native graphics on a 360 by 740 dp screen, goes from the splash
 * screen through every main tab and into login, a station's more screen, now playing, a show's
 * episodes and preview, and search. It drives each step with a tap dispatched at the control's
 * centre. After each step, usable checks the window: every shown clickable view outside the parts
 * of scrolling lists that are out of view must have a size and lie on the screen. It must also be
 * the view a touch at its centre reaches, as hit works it out in reverse child order. The custom
 * runner changes the context class loader only while the sandbox is prepared, so fonts are found.
 * frames advances looper and real time so layouts settle between steps.
 */
package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bratebex.listen.controller.ListenMainApplication;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.res.IdRes;
import app.ui.AudiblesFragment;
import app.ui.EpisodePreviewDialog;
import app.ui.SearchFragment;

/**
 * The ways in from the start on a phone of 360 by 740 dp, drawn with native graphics: each screen that a touch
 * reaches has every shown control sized, on the screen and first under a touch at its centre.
 */
@RunWith(ScreenWalkTest.NativeGraphicsRunner.class)
@Config(application = com.soldanex.thewave.Application.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {

    /**
     * The native runtime copies its fonts from the class path's first "fonts/" folder, which is the app's own
     * package {@code fonts}: the runtime's own jar is pointed at while it loads.
     */
    public static class NativeGraphicsRunner extends RobolectricTestRunner {
        public NativeGraphicsRunner(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrapped) throws Throwable {
            // The context class loader is wrapped only for the runner's setup and put back in the
            // finally block, even if setup throws.
            Thread thread = Thread.currentThread();
            ClassLoader loader = thread.getContextClassLoader();
            thread.setContextClassLoader(new ClassLoader(loader) {
                @Override
                public URL getResource(String name) {
                    try {
                        // Only a lookup of "fonts/" is redirected, to the first match served from
                        // a jar; with no jar match, or any other name, the lookup goes on as
                        // usual.
                        if (name.equals("fonts/")) for (URL url : Collections.list(loader.getResources(name))) if (url.getProtocol().equals("jar")) return url;
                    } catch (IOException e) {
                        // getResource can't throw a checked exception, so the I/O failure is
                        // rethrown unchecked.
                        throw new UncheckedIOException(e);
                    }
                    return super.getResource(name);
                }
            });
            try {
                super.beforeTest(sandbox, method, bootstrapped);
            } finally {
                thread.setContextClassLoader(loader);
            }
        }
    }

    @After
    public void closeScreens() {
        closeAll();
    }

    @Test
    public void eachWayInFromTheStartIsReachedByTouch() throws Exception {
        // The server is started before launch; its handle isn't needed here.
        serve();
        BauerIntroActivity splash = launch();
        waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
        usable(splash);
        MainActivity main = next(splash, MainActivity.class);
        if (main.findViewById(IdRes.lytPlayBarInfo).isShown()) touch(main, main.findViewById(IdRes.btnOkGotIt)); // the first-run play bar hint
        usable(main);

        // Parallel arrays: touching tabs[i] must switch the main screen to pages[i].
        View[] tabs = {main.stationsTab, main.navMenu.findViewById(IdRes.lytMenuShows), main.navMenu.findViewById(IdRes.lytMenuLater), main.settingsTab};
        int[] pages = {MainActivity.STATIONS_PAGE, MainActivity.SHOWS_PAGE, MainActivity.LATER_PAGE, MainActivity.SETTINGS_PAGE};
        for (int i = 0; i < tabs.length; i++) {
            touch(main, tabs[i]);
            assertEquals(pages[i], main.currentPage);
            usable(main);
        }
        // Touched while the settings page, the last tab above, is shown, after its list is
        // scrolled so the button sits mid-list.
        touch(main, scrolledTo(main.findViewById(IdRes.btnAccountLogin)));
        // The login screen is checked, then closed, leaving the main screen resumed for the next
        // step.
        back(usable(next(main, LoginActivity.class)), main);

        touch(main, main.stationsTab);
        // findViewById returns the first more button in tree order.
        touch(main, scrolledTo(main.findViewById(IdRes.btnMore))); // a station's more button
        back(usable(next(main, StationMoreActivity.class)), main);

        touch(main, main.homeTab);
        assertEquals(MainActivity.HOME_PAGE, main.currentPage);
        touch(main, main.findViewById(IdRes.btnNowPlaying));
        back(usable(next(main, NowPlayingActivity.class)), main);

        // a show of the shows tab, and one of its episodes' preview
        touch(main, main.navMenu.findViewById(IdRes.lytMenuShows));
        // Reuses the show finder from MainPagesTest, so a tag change breaks both tests the same
        // way.
        touch(main, scrolledTo(MainPagesTest.button(main.getWindow().getDecorView(), "Coastal Conversations")));
        waitFor(() -> shows(main, "Lighthouse keepers"));
        AudiblesFragment episodes = (AudiblesFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AudiblesFragment).findFirst().get();
        usable(main);
        touch(main, scrolledTo(MainPagesTest.episodeRow(episodes.getView(), "Lighthouse keepers")));
        EpisodePreviewDialog preview = (EpisodePreviewDialog) episodes.getChildFragmentManager().findFragmentByTag("EpisodePreviewDialog");
        usable(preview.getDialog().getWindow().getDecorView());
        preview.getDialog().onBackPressed(); // the back key closes the preview
        frames();
        // The back key must remove the dialog fragment, not just hide its window.
        assertFalse(preview.isAdded());
        touch(main, episodes.getView().findViewById(IdRes.btnClose));
        // The episode list's close button must remove the fragment.
        assertFalse(episodes.isAdded());

        touch(main, main.toolbar.findViewById(IdRes.menSearch));
        // Both the search page's instance and its search view are waited for, since the view is
        // set up after the page exists.
        waitFor(() -> SearchFragment.getInstance() != null && SearchFragment.getInstance().searchView != null);
        usable(main);
    }

    /** Touches the control where a finger would, after checking that it can be touched. */
    private static void touch(Activity screen, View control) throws InterruptedException {
        // The control is checked before the touch, so a covered control fails with a message
        // instead of the tap landing on something else.
        View window = screen.getWindow().getDecorView();
        reachable(window, control);
        int[] at = centre(control);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same window point, 50 ms apart, form a tap; the coordinates are
        // window-relative, like the ones getLocationInWindow gives.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        frames();
    }

    /** Scrolls the list that holds the row until the row's centre is at the list's, as a finger would. */
    private static View scrolledTo(View row) throws InterruptedException {
        View list = scroller(row);
        // The offset moves the row's centre onto the list's: a row centred at 900 px in a list
        // centred at 400 px is scrolled by 500 px.
        list.scrollBy(0, centre(row)[1] - centre(list)[1]);
        frames();
        return row;
    }

    /** Runs the frames that follow, in which what a touch opened is laid out. */
    private static void frames() throws InterruptedException {
        // Ten rounds of 50 ms of looper time and 50 ms of real sleep, 500 ms of each, giving the
        // looper and background threads time to finish.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Back from the screen to the one under it, as the system takes them through their lifecycles. */
    private static void back(Activity screen, Activity under) throws InterruptedException {
        // The top screen is paused before the one under it resumes, and stopped and destroyed only
        // after, in the order the system uses.
        screen.onBackPressed();
        controller(screen).pause();
        controller(under).pause().stop().restart().resume().visible();
        controller(screen).stop().destroy();
        frames();
    }

    /**
     * Returns the screen, so a check can wrap next inside a call to back.
     */
    private static Activity usable(Activity screen) throws Exception {
        usable(screen.getWindow().getDecorView());
        return screen;
    }

    /** Each shown control of the window, outside the parts of scrolling lists that lie out of view, can be touched. */
    private static void usable(View window) throws Exception {
        frames();
        check(window, window);
        // and at the ends of its lists, where nothing is left to scroll out from under a bar
        if (scrollToEnds(window)) {
            frames();
            check(window, window);
        }
    }

    private static boolean scrollToEnds(View view) {
        boolean scrolled = false;
        // Only shown lists that can still scroll down are moved, in 500 px steps with the looper
        // idled between them so new rows get laid out, up to 100 steps or 50,000 px.
        if ((view instanceof RecyclerView || view instanceof NestedScrollView || view instanceof ScrollView) && view.isShown() && view.canScrollVertically(1)) {
            for (int i = 0; i < 100 && view.canScrollVertically(1); i++) {
                view.scrollBy(0, 500);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            view.scrollBy(0, 500); // a scroll view's bottom padding lies past what canScrollVertically counts
            scrolled = true;
        }
        // Children are searched even after their parent has scrolled, so nested lists reach their
        // ends as well; the result is true if any list moved.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrolled |= scrollToEnds(((ViewGroup) view).getChildAt(i));
        return scrolled;
    }

    private static void check(View window, View view) {
        // A hidden view is skipped along with everything under it.
        if (!view.isShown()) return;
        if (view.isClickable() && inView(view)) reachable(window, view);
        // the main screen's pages stack in its content frame: the top one is the page in use
        int from = view.getId() == IdRes.lytContentFrame ? ((ViewGroup) view).getChildCount() - 1 : 0;
        if (view instanceof ViewGroup) for (int i = Math.max(from, 0); i < ((ViewGroup) view).getChildCount(); i++) check(window, ((ViewGroup) view).getChildAt(i));
    }

    /** Fails on a control that is 0 px, off the screen or under another that takes the touch. */
    private static void reachable(View window, View control) {
        String name = name(control);
        assertTrue(name + " is not shown", control.isShown());
        assertTrue(name + " is 0 px", control.getWidth() > 0 && control.getHeight() > 0);
        Rect on = new Rect();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        on.set(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
        // in a scrolling list, the part in the list's view; elsewhere, the whole control
        View scroller = scroller(control);
        Rect screenRect = new Rect(0, 0, window.getWidth(), window.getHeight());
        int[] c = centre(control);
        // A control outside any list must lie wholly on the screen; one in a list needs only its
        // centre on the screen and inside each enclosing list.
        assertTrue(name + " lies off the screen at " + on.toShortString(), scroller == null ? screenRect.contains(on) : screenRect.contains(c[0], c[1]) && inView(control));
        // Probed at the control's centre; the hit passes if it is the control or one of its
        // descendants.
        View hit = hit(window, c[0], c[1]);
        if (within(hit, control)) return;
        // a list's row under a bar that lies over the list's end is reached once the list scrolls on
        if (scroller != null && !within(hit, scroller) && (scroller.canScrollVertically(1) || scroller.canScrollHorizontally(1))) return;
        fail(name + " is under " + (hit == null ? "nothing that takes a touch" : name(hit)));
    }

    /** The view that a touch at the point goes to: the last drawn shown child under it that takes touches, deepest first. */
    private static View hit(View view, int x, int y) {
        // Only visible views containing the point count; GONE or INVISIBLE ones are passed over
        // with all their children.
        if (view.getVisibility() != View.VISIBLE || !inside(view, new int[] {x, y})) return null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, since later children are drawn on top; the
            // first one that takes the touch wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = hit(group.getChildAt(i), x, y);
                if (found != null) return found;
            }
        }
        // A view that neither clicks nor long-clicks gives null, so a clickable ancestor takes the
        // touch instead.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View view, View ancestor) {
        // Climbs the parents while they are views, ending at the window root.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) if (v == ancestor) return true;
        return false;
    }

    /** Whether the view's centre lies in the part of each list around it that is in view. */
    private static boolean inView(View view) {
        // Every enclosing list is checked, from the nearest outward: a row in a RecyclerView
        // inside a ViewPager must have its centre inside both.
        for (View list = scroller(view); list != null; list = scroller(list)) if (!inside(list, centre(view))) return false;
        return true;
    }

    private static View scroller(View view) {
        // The search starts at the parent, so a list is never its own scroller; null means the
        // view sits in no list.
        for (Object v = view.getParent(); v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof RecyclerView || v instanceof ScrollView || v instanceof NestedScrollView || v instanceof AbsListView
                    || v instanceof ViewPager || v instanceof ViewPager2 || v instanceof android.widget.HorizontalScrollView) return (View) v;
        }
        return null;
    }

    private static boolean inside(View view, int[] point) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The bounds are half-open, so a point at left plus width lies outside.
        return point[0] >= at[0] && point[0] < at[0] + view.getWidth() && point[1] >= at[1] && point[1] < at[1] + view.getHeight();
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer division: a view 101 px wide at x 20 has its centre at x 70.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static String name(View view) {
        try {
            // getResourceEntryName throws for an id with no resource entry, and then only the
            // class name is given.
            return view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()));
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName();
        }
    }
}
