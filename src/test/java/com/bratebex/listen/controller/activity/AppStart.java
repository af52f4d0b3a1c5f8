package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.soldanex.thewave.BauerIntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.server.ListenApiServer;
import app.res.IdRes;
import localserver.LocalServer;

/** Starts the app as its launcher does, against the local stand-in servers, and follows the screens it opens. */
final class AppStart {

    static ListenApiServer api;

    /** The screens a test opened, closed after it so that their feeds stop polling into later tests. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppStart() {
    }

    /** Starts the local servers and the launcher, and opens the main screen that it leads to. */
    static MainActivity openMain() throws Exception {
        api = new ListenApiServer().start();
        LocalServer local = new LocalServer();
        local.extraConfig = api.appConfigElement("twa");
        local.fallback = api::handle;
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<BauerIntroActivity> launcher = Robolectric.buildActivity(BauerIntroActivity.class, intent).setup();
        opened.add(launcher);
        BauerIntroActivity splash = launcher.get();
        waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
        MainActivity main = next(splash, MainActivity.class);
        main.findViewById(IdRes.btnOkGotIt).performClick(); // closes the first-run play bar hint
        idle();
        return main;
    }

    /** Waits for the app to start a screen of the given type and opens it (Robolectric keeps one queue for all screens). */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("no " + type.getSimpleName() + " was opened", found[0]);
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        opened.add(controller);
        T screen = controller.get();
        idle();
        return screen;
    }

    /** Runs the main thread's tasks until the condition holds (the feeds load on their own threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        idle();
    }

    /** Whether a text view under the given view shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Scrolls each list of the screen in steps until the text shows. */
    static boolean scrollToShow(Activity screen, String text) {
        if (shows(screen, text)) return true;
        scrollLists(screen.getWindow().getDecorView());
        idle();
        return shows(screen, text);
    }

    private static void scrollLists(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) view.scrollBy(0, 150);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollLists(((ViewGroup) view).getChildAt(i));
    }

    static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** Closes the screens the test opened, last first. */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that already finished
            }
        }
        opened.clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric starts no bound service: the two player services that the app binds hand it their own binders. */
    private static void bindServices(Application context) throws Exception {
        ListenMainApplication app = (ListenMainApplication) context;
        for (Class<?> type : new Class<?>[] {app.getStreamingServiceClass(), app.getOnDemandServiceClass()}) {
            Intent intent = new Intent(context, type);
            @SuppressWarnings("unchecked")
            IBinder binder = Robolectric.buildService((Class<? extends Service>) type, intent).create().get().onBind(intent);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), binder);
        }
    }
}
