package app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.LoginSkipActivity;
import com.bratebex.listen.controller.activity.NoInternetActivity;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.SignInIncentiveItem;
import com.soldanex.thewave.BauerIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.res.IdRes;

/**
 * The launch flow from the manifest's launcher (BauerIntroActivity, a SplashActivity) to the first
 * screen the code picks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class LaunchFlowTest {

    /** Starts the launcher the way the home screen does and returns the screen it opens next. */
    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry moves away from the splash, before any
        // routing is checked.
        assertEquals(BauerIntroActivity.class.getName(), intent.getComponent().getClassName());
        BauerIntroActivity splash = Robolectric.buildActivity(BauerIntroActivity.class, intent).setup().get();
        // Runs the work queued on the main looper, so a screen the splash starts from posted work
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen opened no screen", next);
        return next;
    }

    /** The state of an app whose framework started on an earlier launch, signed out. */
    private ListenMainApplication startedApp() {
        ListenMainApplication app = ListenMainApplication.getInstance();
        // These fields are set on the shared application instance, so they hold for every launch()
        // in the same test.
        app.frameworkInitialised = true;
        app.initFeed = new InitFeed();
        return app;
    }

    @Test
    public void offlineStartOpensTheNoInternetScreen() {
        // Every network type reads as disconnected and there is no active network, so any
        // connectivity check the splash makes sees the device offline.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent next = launch();

        assertEquals(NoInternetActivity.class.getName(), next.getComponent().getClassName());
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.txtNoInternet).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.btnExit).getVisibility());
    }

    @Test
    public void requiredSignInRoutesAStartedAppToLogin() {
        ListenMainApplication app = startedApp();
        app.initFeed.settingsItem.appLoginType = SettingsItem.AppLoginType.ENABLED;

        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());

        // With a sign-in incentive the skippable login screen comes instead.
        app.initFeed.settingsItem.signInIncentiveItem = new SignInIncentiveItem();
        // The second launch keeps ENABLED from above; only the incentive differs from the first
        // launch.
        assertEquals(LoginSkipActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void optionalSignInRoutesAStartedAppToTheMainScreen() {
        ListenMainApplication app = startedApp();
        app.initFeed.settingsItem.appLoginType = SettingsItem.AppLoginType.OPTIONAL;

        // The expected screen comes from the app itself, so this holds whichever main activity
        // class it uses.
        assertEquals(app.getMainActivityClass().getName(), launch().getComponent().getClassName());
    }
}
