package com.bratebex.listen.model;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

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

    /** Robolectric starts no bound service: each of the manifest's services hands its own binder to the app. */
    static void bindServices(Application context) throws Exception {
        for (ServiceInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> type;
            try {
                type = Class.forName(info.name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(context, type);
            @SuppressWarnings("unchecked")
            IBinder binder = Robolectric.buildService((Class<? extends Service>) type, intent).create().get().onBind(intent);
            if (binder != null) shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, info.name), binder);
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
