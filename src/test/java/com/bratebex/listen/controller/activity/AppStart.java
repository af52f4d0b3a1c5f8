package com.bratebex.listen.controller.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.google.firebase.provider.FirebaseInitProvider;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.soldanex.thewave.BauerIntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.server.ListenApiServer;
import app.res.IdRes;
import localserver.LocalServer;

/** Starts the app as its launcher does, against the local stand-in servers, and follows the screens it opens. */
public final class AppStart {

    /**
     * The API server the current test started; each call to serve replaces it.
     */
    public static ListenApiServer api;
    /** The config, feeds and media server in front of it. */
    public static LocalServer local;

    /** The screens a test opened, closed after it so that their feeds stop polling into later tests. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppStart() {
    }

    /** Starts the local servers and the launcher, and opens the main screen that it leads to. */
    public static MainActivity openMain() throws Exception {
        return openMain(new ListenApiServer(), MainActivity.class);
    }

    /** As {@link #openMain()}, with the given API server answering, for the main screen type that its init leads to. */
    public static <T extends MainActivity> T openMain(ListenApiServer server, Class<T> type) throws Exception {
        // The servers and the feed base property are set up before launch, so the app is already
        // pointed at them when its init starts.
        serve(server);
        BauerIntroActivity splash = launch();
        // The app's init is done once it has a language, and only then is the main screen looked
        // for.
        waitFor(() -> ListenMainApplication.getInstance().currentLanguage != null);
        T main = next(splash, type);
        main.findViewById(IdRes.btnOkGotIt).performClick(); // closes the first-run play bar hint
        idle();
        return main;
    }

    /** Starts the app's API and the config/feeds server in front of it, and points the app at them. */
    public static LocalServer serve() throws Exception {
        return serve(new ListenApiServer());
    }

    public static LocalServer serve(ListenApiServer server) throws Exception {
        api = server.start();
        local = new LocalServer();
        // The API's app config goes into the local server's config under "twa", and any request
        // the local server has no answer for is passed on to the API.
        local.extraConfig = api.appConfigElement("twa");
        local.fallback = api::handle;
        // Video URLs go through the local server's /hls/ path, so the video player reads from the
        // same port as the feeds.
        api.videoBaseUrl = local.baseUrl() + "/hls/";
        // This is a JVM-wide property, so every later launch in the same process reads the latest
        // local server's address.
        System.setProperty("thewave.feedBaseUrl", local.baseUrl());
        // Robolectric resets its codecs between tests, so each call to serve adds the decoder
        // again.
        addAacDecoder();
        return local;
    }

    /**
     * Robolectric's device has no AAC decoder, which the video player asks for: one (Robolectric resets its codecs
     * between tests) that decodes each frame into 1024 silent 16-bit stereo samples.
     */
    static void addAacDecoder() {
        MediaFormat aac = new MediaFormat();
        aac.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        MediaCodecInfo.CodecProfileLevel lc = new MediaCodecInfo.CodecProfileLevel();
        lc.profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.decoder").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(aac).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {lc}).build()).build());
        // Input buffers hold 8192 bytes and output buffers 4096: 1024 samples × 2 channels × 2
        // bytes = 4096 bytes of zeros per frame.
        ShadowMediaCodec.addDecoder("aac.decoder", new ShadowMediaCodec.CodecConfig(8192, 4096, (in, out) -> {
            // An empty input buffer writes nothing, so the end of the stream yields no extra
            // silent frame.
            if (in.hasRemaining()) out.put(new byte[4096]);
        }));
    }

    /** Takes the manifest's launcher through its lifecycle, with the player services bound. */
    public static BauerIntroActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** As {@link #launch()}, for the given intent (an outside link that the system hands the app). */
    public static BauerIntroActivity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Providers and service binders are set up before the launcher is built, as Android has
        // them before the first screen runs.
        createProviders();
        bindServices(app);
        ActivityController<BauerIntroActivity> launcher = Robolectric.buildActivity(BauerIntroActivity.class, intent).setup();
        // Kept so that closeAll takes this screen down after the test.
        opened.add(launcher);
        return launcher.get();
    }

    /** Waits for the app to start a screen of the given type and opens it (Robolectric keeps one queue for all screens). */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // A one-element array, so the lambda can hand the match out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call takes a started intent off the queue. Intents for other screens that come
            // before the match are dropped, and a later next will not see them.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // waitFor does not fail when it times out, so a missing screen is reported here.
        assertNotNull("no " + type.getSimpleName() + " was opened", found[0]);
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        opened.add(controller);
        T screen = controller.get();
        idle();
        return screen;
    }

    /** Runs the main thread's tasks until the condition holds (the feeds load on their own threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // up to 30 s: a loaded machine runs the feeds' threads slowly
        for (int i = 0; i < 300; i++) {
            // The main thread's tasks run before each check, since the feeds' threads post their
            // results to it.
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(100);
        }
        // After the last round the main thread is drained once more; whether a timeout is a
        // failure is left to the caller.
        idle();
    }

    /** Waits as {@link #waitFor} does, and fails if the condition never held. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition);
        // The condition is checked again, so a condition that became true in the final idle still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Whether a text view under the given view shows the text. */
    static boolean shows(View view, String text) {
        // The match is on a substring, and it counts only if the view and all its parents are
        // shown.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Scrolls each list of the screen in steps until the text shows. */
    static boolean scrollToShow(Activity screen, String text) {
        // One scroll step per call. Callers repeat it inside waitFor, so a list moves 150 px each
        // round, up to 300 rounds.
        if (shows(screen, text)) return true;
        scrollLists(screen.getWindow().getDecorView());
        idle();
        return shows(screen, text);
    }

    private static void scrollLists(View view) {
        // Only lists that are shown are scrolled, so pages hidden behind the current one keep
        // their position.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) view.scrollBy(0, 150);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollLists(((ViewGroup) view).getChildAt(i));
    }

    public static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /** The controller of a screen the test opened, to take it through the lifecycle that the system would. */
    static ActivityController<?> controller(Activity screen) {
        // Throws NoSuchElementException for a screen that was not opened through launch or next.
        return opened.stream().filter(c -> c.get() == screen).findFirst().get();
    }

    /** Closes the screens the test opened, last first. */
    public static void closeAll() {
        // Last opened first, so a screen goes down before the one that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that already finished
            }
        }
        // Cleared, so the next test closes only its own screens.
        opened.clear();
        advert.Feed.background = false; // the next test's app is a new process, whose feeds aren't held back as in the background
    }

    static void idle() {
        // Runs the main thread's tasks that are due now. Delayed tasks wait until the clock is
        // moved on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric creates no content provider of the manifest, as Android does before the app runs: Firebase's init provider. */
    public static void createProviders() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /**
     * Once the framework has started: the app's init as the splash screen starts it, then the station
     * picked as the app picks one (its stream prepared, not started).
     */
    public static StationItem pickStation(Application context, String id) throws Exception {
        ListenMainApplication app = (ListenMainApplication) context;
        app.initApp(null);
        // The callback does nothing; the init is awaited through the feed itself.
        app.startInitFeed((feed, data) -> { });
        await(() -> app.initFeed.getStation(id) != null);
        // StationManager and VideoManager are one per process and bind to the app they first see: this
        // test's app is a new one, and a later test's app (with its language) is another.
        for (Class<?> type : new Class<?>[] {StationManager.class, com.bratebex.listen.model.video.VideoManager.class}) {
            // Both classes keep their single object in a static field named "instance". Clearing
            // it makes the next getInstance call build one for this app.
            java.lang.reflect.Field single = type.getDeclaredField("instance");
            single.setAccessible(true);
            single.set(null, null);
        }
        StationManager.getInstance().changeStation(app.initFeed.getStation(id), true);
        // The app's current station after the change, rather than the feed's item that was passed
        // in.
        return app.currentStation;
    }

    /** Robolectric starts no bound service: the two player services that the app binds hand it their own binders. */
    public static void bindServices(Application context) {
        ListenMainApplication app = (ListenMainApplication) context;
        // Both services are bound before the launcher is built, so the app finds them as soon as
        // it binds.
        bind(context, app.getStreamingServiceClass());
        bind(context, app.getOnDemandServiceClass());
    }

    /** Creates a service that the app binds; bindService hands the app the service's own binder. */
    @SuppressWarnings("unchecked")
    public static Service bind(Application context, Class<?> type) {
        Intent intent = new Intent(context, type);
        Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().get();
        // The binder is registered for this intent, so the app's bindService for the same service
        // class receives the service's own binder.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, type), service.onBind(intent));
        return service;
    }
}
