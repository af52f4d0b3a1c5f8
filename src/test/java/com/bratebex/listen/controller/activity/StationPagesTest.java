package com.bratebex.listen.controller.activity;

import static com.bratebex.listen.controller.activity.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.StationListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.List;

import app.res.IdRes;
import app.res.StringResources;
import app.ui.BrowserFragment2;
import app.ui.PremiumGenericFragment;
import app.ui.PremiumShowFragment;

/** The region's near tab, the premium dialogs and the launch's other screens, each reached as the app reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.soldanex.thewave.Application.class)
public class StationPagesTest {

    @After
    public void closeScreens() {
        closeAll();
    }

    /** A station with several areas and none chosen opens the region screen, whose first tab lists the areas nearest the listener to pick from. */
    @Test
    public void nearTabListsTheAreasNearTheListener() throws Exception {
        RegionActivity region = openRegion("203.0.113.10"); // the stand-in places it in Cardiff
        RecyclerView near = region.findViewById(IdRes.recNearItems);
        waitFor(() -> near.getChildCount() == 3);

        assertTrue(shows(near.getChildAt(0), "Cardiff"));
        assertTrue(shows(near.getChildAt(1), "Bristol"));

        // Picking the nearest area stores it for the station and closes the screen.
        near.getChildAt(0).findViewById(IdRes.lytButton).performClick();
        assertEquals("twa_cardiff", ListenMainApplication.getInstance().locationSettings.getString("twa"));
        assertTrue(region.isFinishing());
    }

    /** On Wi-Fi behind a router the device's own address is a private one, which places no one: the server places the request's address. */
    @Test
    public void nearTabPlacesAListenerBehindARouter() throws Exception {
        RecyclerView near = openRegion("192.168.1.20").findViewById(IdRes.recNearItems);
        waitFor(() -> near.getChildCount() == 3);

        assertTrue(shows(near.getChildAt(0), "Bristol")); // where the stand-in places its requests' address
    }

    /** The Wave's region screen, reached from the stations tab, on a phone with the given Wi-Fi address. */
    private static RegionActivity openRegion(String wifiAddress) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without Play services the fused location fails and the tab looks the listener up by the Wi-Fi address.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(wifiAddress));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        MainActivity main = openMain();
        main.stationsTab.performClick();
        waitFor(() -> station(main.getWindow().getDecorView(), "The Wave") != null);
        station(main.getWindow().getDecorView(), "The Wave").performClick();
        return next(main, RegionActivity.class);
    }

    /** An unpaid listener's tap on a premium episode opens the premium show dialog, and the episode doesn't play. */
    @Test
    public void premiumEpisodeShowsThePremiumShowDialog() throws Exception {
        MainActivity main = openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        waitFor(() -> tagged(main.getWindow().getDecorView(), "Coastal Conversations", 0) != null);
        tagged(main.getWindow().getDecorView(), "Coastal Conversations", 0).performClick();
        waitFor(() -> scrollToShow(main, "Harbour history"));
        View play = tagged(main.getWindow().getDecorView(), "Harbour history", IdRes.imgPlay);
        play.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("PremiumDialog") != null);

        PremiumShowFragment dialog = (PremiumShowFragment) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        assertEquals("Coastal Conversations", dialog.show.getTitle());
        assertTrue(shows(dialog.getView(), "Box sets and premium shows"));
        assertFalse(ListenMainApplication.getInstance().isUserPremium());
        assertFalse(ListenMainApplication.getInstance().isOnDemandSelected((AudibleOnDemandItem) play.getTag()));
    }

    /** The settings page's premium promo opens the generic premium dialog; its dismiss button closes it. */
    @Test
    public void settingsPremiumPromoShowsTheGenericDialog() throws Exception {
        MainActivity main = openMain();
        main.settingsTab.performClick();
        idle();
        main.findViewById(IdRes.btnPremium).performClick();
        idle();

        PremiumGenericFragment dialog = (PremiumGenericFragment) main.getSupportFragmentManager().findFragmentByTag("PremiumDialog");
        assertTrue(shows(dialog.getView(), "Go Premium"));
        assertTrue(shows(dialog.getView(), "Start free trial"));
        dialog.getView().findViewById(app.res.R.id.btnDismiss).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("PremiumDialog"));
    }

    /** The settings page's support guide opens the guide from the config in the page browser. */
    @Test
    public void supportGuideOpensInThePageBrowser() throws Exception {
        MainActivity main = openMain();
        main.settingsTab.performClick();
        idle();
        main.findViewById(IdRes.btnSupportGuide).performClick();
        idle();

        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        BrowserFragment2 guide = (BrowserFragment2) pages.get(pages.size() - 1);
        assertTrue(shadowOf(guide.webView).getLastLoadedUrl().endsWith("/web/support-guide"));
    }

    /** An adults-only box set opens the age gate first; an adult birth date lets the listener in. */
    @Test
    public void adultsOnlyShowOpensTheAgeGate() throws Exception {
        MainActivity main = openMain();
        main.findViewById(IdRes.lytMenuShows).performClick();
        waitFor(() -> scrollToShow(main, "Midnight Tales"));
        tagged(main.getWindow().getDecorView(), "Midnight Tales", 0).performClick();
        AgeGateActivity gate = next(main, AgeGateActivity.class);
        assertEquals("Midnight Tales", gate.getIntent().getStringExtra("showName"));

        NumberPicker year = gate.findViewById(IdRes.numAgeYear);
        year.setValue(year.getValue() - 17); // 17 years old
        gate.findViewById(IdRes.btnEnter).performClick();
        assertEquals(View.VISIBLE, gate.findViewById(IdRes.lytAgeGateUnder18).getVisibility());
        assertFalse(gate.isFinishing());

        year.setValue(year.getValue() - 13); // 30
        gate.findViewById(IdRes.btnEnter).performClick();
        assertTrue(gate.isFinishing());
        assertTrue(ListenMainApplication.getInstance().settings.getBoolean("AgeOver18"));
    }

    /** An init answer with an error ends the launch on the no-data screen. */
    @Test
    public void initErrorOpensTheNoDataScreen() throws Exception {
        serve();
        api.initError = "Service unavailable";
        NoDataActivity noData = next(launch(), NoDataActivity.class);
        assertTrue(noData.findViewById(IdRes.txtNoData).isShown());
        assertTrue(noData.findViewById(IdRes.btnExit).isShown());
        // No language loaded: the texts are the app's own.
        assertEquals(noData.getString(StringResources.no_data_info), ((TextView) noData.findViewById(IdRes.txtNoData)).getText().toString());
        assertEquals(noData.getString(StringResources.no_data_exit_button), ((TextView) noData.findViewById(IdRes.btnExit)).getText().toString());
    }

    /** An init request that fails is tried again (up to the config's initRetryCount of 3), so a server down for two tries still lets the app start. */
    @Test
    public void failedInitIsRetriedBeforeGivingUp() throws Exception {
        serve();
        api.initFailures = 2;
        MainActivity main = next(launch(), MainActivity.class);
        assertEquals(0, api.initFailures);
        assertFalse(main.isFinishing());
    }

    /** With sign-in required, the login screen asks first for the area of the default station, which has several and none chosen. */
    @Test
    public void requiredSignInAsksForTheRegionFirst() throws Exception {
        serve();
        api.appLoginType = "enabled";
        LoginActivity login = next(launch(), LoginActivity.class);
        RegionActivity region = next(login, RegionActivity.class);
        assertEquals("twa", region.station.getRootAttribute("id"));
        assertTrue(region.findViewById(IdRes.lytGrantLocation).isShown()); // the near tab asks for the location first
        assertFalse(region.findViewById(IdRes.recNearItems).isShown());
    }

    /** The clickable view of the given id (0: any) whose tag is the named show or episode. */
    private static View tagged(View view, String title, int id) {
        Object tag = view.getTag();
        String name = tag instanceof PageItem && ((PageItem) tag).show != null ? ((PageItem) tag).show.getTitle()
                : tag instanceof AudibleOnDemandItem ? ((AudibleOnDemandItem) tag).title : null;
        if (title.equals(name) && view.hasOnClickListeners() && (id == 0 || view.getId() == id)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), title, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list button for the named station (its tag is the row's station). */
    private static View station(View view, String name) {
        if (view.getTag() instanceof StationListItem && name.equals(((StationListItem) view.getTag()).getName()) && view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = station(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
