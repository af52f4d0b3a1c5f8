package com.soldanex.thewave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bratebex.listen.controller.activity.AppStart;
import com.bratebex.listen.model.OblenoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import serendipity.server.SerendipityServer;
import welredor.server.WelredorServer;

/**
 * The start that {@link StartApp} runs (not part of the test suite: its name is not a test's). The
 * Application comes from the manifest; the launcher activity is the one that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppRun {

    @Test
    public void start() throws Exception {
        // The app's fixed hosts are served by the local stand-ins in stubs/ (127.0.0.1): the
        // feeds and config through thewave.feedBaseUrl, the app's API behind them.
        AppStart.serve();
        new WelredorServer().start();
        new SerendipityServer().start();

        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        AppStart.createProviders();
        AppStart.bindServices((android.app.Application) context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String launcher = launch.getComponent().getClassName();
        System.out.println("Launcher activity: " + launcher);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launch).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        AppStart.waitFor(() -> OblenoManager.getInstance().isInitialised()); // the init feed loads on its own thread
        System.out.println("Ad SDK set up by the launcher's init: " + OblenoManager.getInstance().isInitialised());
        System.out.println("Lifecycle reached: created, started, resumed; finishing=" + activity.isFinishing());
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("Started next: " + next.getComponent());
        System.out.println("Screen shows:");
        print(activity.getWindow().getDecorView(), "  ");
        controller.pause().stop().destroy();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String id = view.getId() != View.NO_ID && view.getResources() != null ? idName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static String idName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
