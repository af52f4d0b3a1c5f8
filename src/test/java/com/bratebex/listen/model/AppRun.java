package com.bratebex.listen.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.bratebex.listen.controller.ListenMainApplication;

import com.bratebex.listen.controller.activity.MainActivity;
import com.soldanex.thewave.BauerIntroActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.server.ListenApiServer;
import localserver.LocalServer;

/** Starts the app as its launcher does, against the local stand-in servers. */
public final class AppRun {

    private AppRun() {
    }

    /** The launcher leads to the main screen, fed by the local servers. */
    public static MainActivity openMain() throws Exception {
        ListenApiServer api = new ListenApiServer().start();
        LocalServer local = new LocalServer();
        local.extraConfig = api.appConfigElement("twa");
        local.fallback = api::handle;
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());
        Application context = RuntimeEnvironment.getApplication();
        bindServices(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        BauerIntroActivity splash = Robolectric.buildActivity(BauerIntroActivity.class, launch).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Robolectric starts no bound service: the two player services that the app binds hand it their own binders. */
    static void bindServices(Application context) throws Exception {
        ListenMainApplication app = (ListenMainApplication) context;
        for (Class<?> type : new Class<?>[] {app.getStreamingServiceClass(), app.getOnDemandServiceClass()}) {
            Intent intent = new Intent(context, type);
            @SuppressWarnings("unchecked")
            IBinder binder = Robolectric.buildService((Class<? extends Service>) type, intent).create().get().onBind(intent);
            shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), binder);
        }
    }

    /** Runs the main looper until the condition holds (feeds load on their own threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
