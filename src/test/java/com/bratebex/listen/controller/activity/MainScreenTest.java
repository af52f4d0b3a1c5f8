package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.bratebex.listen.controller.ListenMainApplication;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.api.server.ListenApiServer;
import app.res.IdRes;
import app.ui.HomeFragment2;
import localserver.LocalServer;

/** The main screen that the launcher opens, fed by the local stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class MainScreenTest {

    /** Starts the local servers and the launcher, and opens the main screen that it leads to. */
    private MainActivity openMain() throws Exception {
        ListenApiServer api = new ListenApiServer().start();
        LocalServer local = new LocalServer();
        local.extraConfig = api.appConfigElement("twa");
        local.fallback = api::handle;
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        BauerIntroActivity splash = Robolectric.buildActivity(BauerIntroActivity.class, intent).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertNotNull("the launcher opened no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void launcherOpensTheMainScreenOnItsHomePage() throws Exception {
        MainActivity main = openMain();

        assertFalse("the main screen closed itself while setting up", main.isFinishing());
        assertEquals(MainActivity.HOME_PAGE, main.currentPage);
        assertTrue(main.getSupportFragmentManager().findFragmentById(IdRes.lytContentFrame) instanceof HomeFragment2);
        assertEquals(View.VISIBLE, main.findViewById(IdRes.recItems).getVisibility());
        // The served shows feed has shows, so the Shows and My List tabs stay in the nav bar.
        assertEquals(View.VISIBLE, main.navMenu.findViewById(IdRes.lytMenuShows).getVisibility());
        assertEquals(View.VISIBLE, main.navMenu.findViewById(IdRes.lytMenuLater).getVisibility());
        assertEquals(View.VISIBLE, main.homeTab.getVisibility());
    }

    @Test
    public void nowPlayingButtonOpensTheNowPlayingScreen() throws Exception {
        MainActivity main = openMain();
        main.findViewById(IdRes.btnOkGotIt).performClick(); // closes the first-run play bar hint
        main.findViewById(IdRes.btnNowPlaying).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), next.getComponent().getClassName());

        NowPlayingActivity screen = Robolectric.buildActivity(NowPlayingActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.recItems).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.imgNowPlaying).getVisibility());
    }

    /** Robolectric starts no bound service: the two player services that the app binds hand it their own binders. */
    @SuppressWarnings("unchecked")
    private static void bindServices(Application context) {
        ListenMainApplication app = (ListenMainApplication) context;
        for (Class<?> type : new Class<?>[] {app.getStreamingServiceClass(), app.getOnDemandServiceClass()}) {
            Intent intent = new Intent(context, type);
            IBinder binder = Robolectric.buildService((Class<? extends Service>) type, intent).create().get().onBind(intent);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), binder);
        }
    }
}
