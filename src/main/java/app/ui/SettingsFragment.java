/*
 * Builds and drives the settings screen: onCreateView fills labels and attaches the public
 * listener fields, onResume refreshes the premium, account and region sections, and onPause ends
 * the premium-status subscription. Most actions do one of three things: open a URL in a
 * BrowserFragment pushed onto MainActivity, start another activity, or compose an email through a
 * chooser. Addresses and URLs come from app.globalConfigFeed, where an "all" entry is replaced by
 * one keyed to the app where the code checks for it, or from the current station. The fragment
 * also observes the premium status feed, listens to MessageDialog for logout confirmation and acts
 * as AlexaLinkListener for account-linking progress, updating views from most of these callbacks.
 * A static instance field exposes the fragment between view creation and view destruction, and
 * shared state lives on the app object: settings, currentStation, initFeed and playlist.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RegionStationAdapter2;
import app.api.AlexaHelper;
import app.api.AlexaLinkListener;
import app.api.Analytics;
import app.api.ListenUrls;
import app.dialogs.MessageDialog;
import app.launch.PlayerActivity;
import pk.AppUtils;
import app.media.Logger;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.CarModeActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.PremiumStatusItem;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SourcepointManager;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.view.AimSwitch;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Lint's ValidFragment check is suppressed here and on the constructor; the fragment is built
 * through newInstance or through the public no-arg constructor the framework uses when it
 * recreates fragments.
 */
@SuppressLint("ValidFragment")
public class SettingsFragment extends BaseListenFragment implements MessageDialog.MessageDialogListener, AlexaLinkListener, Observer {

    /**
     * Set at the end of onCreateView and cleared in onDestroyView, so getInstance returns null
     * before the first view is built and after it is torn down; only one fragment is tracked at a
     * time.
     */
    public static SettingsFragment instance = null;
    /**
     * Assigned by loadRegions only when stored regions exist; it stays null until then.
     */
    public RecyclerView regionRecycler;
    /**
     * Replaced by a new adapter on every loadRegions call that finds regions, built from the
     * freshly resolved stations.
     */
    public RegionStationAdapter2 regionAdapter;

    public static SettingsFragment getInstance() {
        return instance;
    }

    @SuppressLint("ValidFragment")
    public static SettingsFragment newInstance() {
        SettingsFragment settingsFragment = new SettingsFragment();
        // The argument Bundle is empty; no option is passed to the fragment through it.
        Bundle bundle = new Bundle();
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    /**
     * Reports the new state to analytics and stores it through app.setAutoPlay; onCreateView sets
     * the checked state from app.isAutoPlay before attaching this listener, so restoring it does
     * not fire here.
     */
    public CompoundButton.OnCheckedChangeListener onAutoplayListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            Analytics.getInstance().sendEvent("settings", "auto start", isChecked ? "on" : "off", 0);

            app.setAutoPlay(isChecked);
        }
    };

    /**
     * Stores the choice in two places: through app.setHighQualityOnMobileData and under the
     * hqOnMobileData settings key, which onCreateView reads back to restore the switch.
     */
    public CompoundButton.OnCheckedChangeListener onHqOnMobileListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            Analytics.getInstance().sendEvent("settings", "hq audio", isChecked ? "on" : "off", 0);

            app.setHighQualityOnMobileData(isChecked);
            app.settings.set("hqOnMobileData", isChecked);
            app.settings.save();

            // restart the stream with the new quality when playing on mobile data.
            if (app.isPlaying()) {
                // The restart is skipped on WiFi. On mobile data the steps run in order: stop the
                // stream, initialise it again from the current station's name, description and
                // both URLs, then start it.
                if (!AppUtils.isNetworkWiFi(app)) {
                    app.stopStreaming();

                    // The HQ flag is read from StationManager after the new choice has been stored
                    // on the app, and it is passed to initStream together with both stream URLs.
                    boolean isHq = StationManager.getInstance().isHq();
                    Logger.d("HQ/LQ: HQ: " + isHq);
                    app.initStream(app.currentStation.getName(),
                            app.currentStation.getDescription(),
                            app.currentStation.getHqUrl(),
                            app.currentStation.getLqUrl(),
                            isHq,
                            true);
                    app.startStreaming();
                }
            }

        }
    };

    /**
     * Opens the current station's playlist URL in a BrowserFragment. The title is the station
     * name, a space and the localised playlist title, and the header takes the station's
     * background colour; nothing opens when host is null.
     */
    public View.OnClickListener onPlaylistClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onPlaylistTimerClickListener()");

            Analytics.getInstance().sendEvent("settings", "playlist", app.currentStation.getId(), 0);

            // opens the playlist in the internal web view.
            BrowserFragment browserFragment = BrowserFragment.newInstance();
            browserFragment.setUrl(app.getCurrentStationPlaylistUrl());
            browserFragment.setTitle(app.getCurrentStationName() + " " + app.getLanguageString("settings_playlist_title"));
            browserFragment.setHeaderColor(app.getCurrentStationBackgroundColor());
            if (host != null) {
                ((MainActivity) host).addFragmentOnTopWithFade(browserFragment, true);
            }


        }
    };

    /**
     * Composes an email with empty subject and body to the current station's studio address, or to
     * a fixed fallback address when the station returns null.
     */
    public View.OnClickListener onMessageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onMessageClickListener()");

            Analytics.getInstance().sendEvent("settings", "message studio", app.currentStation.getId(), 0);

            Intent intent = new Intent(Intent.ACTION_SEND);
            String subjectText = "";
            String bodyText = "";
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.setType("message/rfc822");

            String messageEmail = app.getCurrentStationStudioEmail();
            if (messageEmail == null) {
                messageEmail = "studio@station.example";
            }
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{messageEmail}); // must be an array!

            // If startActivity throws ActivityNotFoundException, a short localised toast is shown
            // instead and the click ends there.
            try {
                startActivity(Intent.createChooser(intent, "Send Mail"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Logs an analytics event with no label, then launches CarModeActivity for a result with
     * request code 1238.
     */
    public View.OnClickListener onCarModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View onCarModeClickListener) {

            Logger.d("onCarModeClickListener()");

            Analytics.getInstance().sendEvent("settings", "car mode", null, 0);

            final Intent carModeIntent = new Intent(getActivity(), CarModeActivity.class);
            startActivityForResult(carModeIntent, 1238);
        }
    };

    /**
     * Precondition: the fragment is attached to a PlayerActivity, because getActivity() is cast to
     * it directly before startSleepTimerActivity is called.
     */
    public View.OnClickListener onSleepTimerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onSleepTimerClickListener()");

            Analytics.getInstance().sendEvent("settings", "sleep timer", null, 0);

            final PlayerActivity pa = (PlayerActivity) getActivity();
            pa.startSleepTimerActivity();
        }
    };

    /**
     * Starts from the shared supportGuideUrl and replaces it when app.appId has its own entry;
     * with both present, the app's URL wins. The page opens in BrowserFragment2, not in the
     * BrowserFragment used by the other links.
     */
    public View.OnClickListener onSupportGuideClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onSupportGuideClickListener()");

            BrowserFragment2 supportGuideFragment = BrowserFragment2.newInstance();
            String title = app.getLanguageString("settings_support_guide");
            String url = app.globalConfigFeed.getValue("all", "supportGuideUrl");
            // override with the value for this app if found.
            if (app.globalConfigFeed.hasValue(app.appId, "supportGuideUrl")) {
                url = app.globalConfigFeed.getValue(app.appId, "supportGuideUrl");
            }
            supportGuideFragment.setUrl(url);
            supportGuideFragment.setTitle(title);
            if (host != null) {
                ((MainActivity) host).addFragmentOnTopWithFade(supportGuideFragment, true);
            }

        }
    };

    /**
     * Emails the premium support team, using the same diagnostic body that the feedback email
     * uses.
     */
    public View.OnClickListener onPremiumSupportClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onPremiumSupportClickListener()");

            Intent intent = new Intent(Intent.ACTION_SEND);
            // No space is inserted between the app name and Premium, so an app named Radio gets
            // the subject RadioPremium.
            String subjectText = "" + getString(StringResources.app_name) + "Premium";
            String bodyText = buildFeedbackBody(SettingsFragment.this); // giver 'this' for context (because it's a static method)...
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.setType("message/rfc822");

            // The recipient is resolved in three steps: the shared premiumEmail entry, then the
            // app-specific entry if present, then a fixed fallback when both lookups leave null.
            String premiumEmail = app.globalConfigFeed.getValue("all", "premiumEmail");
            // override with the value for this app if found.
            if (app.globalConfigFeed.hasValue(app.appId, "premiumEmail")) {
                premiumEmail = app.globalConfigFeed.getValue(app.appId, "premiumEmail");
            }
            if (null == premiumEmail) {
                premiumEmail = "premium@station.example";
            }
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{premiumEmail}); // must be an array!

            try {
                startActivity(Intent.createChooser(intent, "Send Mail"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Opens LoginActivity for a result under request code 1234 with the fromSettings extra; the
     * account-link button reuses this code and extra for users who are not logged in.
     */
    public View.OnClickListener onLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View onLoginClickListener) {

            Logger.d("onLoginClickListener()");

            final Intent carModeIntent = new Intent(getActivity(), LoginActivity.class);
            carModeIntent.putExtra("fromSettings", true);
            startActivityForResult(carModeIntent, 1234);
        }
    };


    /**
     * Only asks for confirmation; the logout itself runs in onDialogPositiveClick. The tag
     * LogoutCheckDialog must match the tag onCreate searches for, so that the listener can be
     * attached again after recreation.
     */
    public View.OnClickListener onLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View onLogoutClickListener) {

            Logger.d("onLogoutClickListener()");

            MessageDialog dialog = new MessageDialog();
            dialog.init(
                    app.getLanguageString("settings_logout_dialog_title"),
                    app.getLanguageString("settings_logout_dialog_message"),
                    true,
                    5); // button mode
            dialog.show(getChildFragmentManager(), "LogoutCheckDialog");

            dialog.setListener(SettingsFragment.this);
        }
    };

    /**
     * Takes the preferences URL from the entry keyed by ListenUrls.getBaseAppId when present, not
     * from app.appId as other lookups do; otherwise it takes one of two shared entries, chosen by
     * package name. Only a value starting with http opens, so a null or other value makes the
     * click do nothing.
     */
    public View.OnClickListener onPreferencesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String preferencesUrl = "";

            // prefer the preferences url configured for this app.
            if (app.globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), "appPreferencesUrl")) {
                preferencesUrl = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "appPreferencesUrl");
            } else if (app.getPackageName().equals("com.android.abr")) {
                preferencesUrl = app.globalConfigFeed.getValue("all", "absolutePreferencesUrl");
            } else {
                preferencesUrl = app.globalConfigFeed.getValue("all", "bauerPreferencesUrl");
            }

            if (preferencesUrl != null && preferencesUrl.startsWith("http")) {

                BrowserFragment browserFragment = BrowserFragment.newInstance();
                browserFragment.setUrl(preferencesUrl);
                browserFragment.setTitle(app.getLanguageString("settings_account_preferences"));
                if (host != null) {
                    ((MainActivity) host).addFragmentOnTopWithFade(browserFragment, true);
                }
            }
        }
    };

    /**
     * Opens app.getTermsUrl only when it starts with http, the same test updateAccountButtons uses
     * to decide whether this button is shown at all.
     */
    public View.OnClickListener onTermsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String termsUrl = app.getTermsUrl();
            if (termsUrl != null && termsUrl.startsWith("http")) {

                BrowserFragment browserFragment = BrowserFragment.newInstance();
                browserFragment.setUrl(termsUrl);
                browserFragment.setTitle(app.getLanguageString("settings_account_terms"));
                if (host != null) {
                    ((MainActivity) host).addFragmentOnTopWithFade(browserFragment, true);
                }
            }
        }
    };

    /**
     * A STATUS of 0 counts as already linked, so the click then does nothing;
     * onDialogPositiveClick sets it to 1 after logout. Logged-in users go straight to
     * AlexaHelper's app-to-app intent. Others go to LoginActivity first, with a localised reason
     * text, under the same request code as the login button.
     */
    public View.OnClickListener onAmazonLinkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // already linked.
            if (AlexaHelper.getInstance().STATUS == 0) {
                return;
            }

            if (app.isUserLoggedIn()) {
                startActivity(AlexaHelper.getInstance().getAlexaAppToAppIntent(getContext()));
            } else {

                final Intent carModeIntent = new Intent(getActivity(), LoginActivity.class);
                carModeIntent.putExtra("fromSettings", true);
                carModeIntent.putExtra("alexaReasonText",
                        app.getLanguageString("alexa_user_login_reason_message"));
                startActivityForResult(carModeIntent, 1234);

            }

        }
    };

    /**
     * Same flow as onTermsClickListener, with app.getPrivacyUrl and the privacy title;
     * updateAccountButtons applies the same http test before it shows the button.
     */
    public View.OnClickListener onPrivacyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String privacyUrl = app.getPrivacyUrl();
            if (privacyUrl != null && privacyUrl.startsWith("http")) {

                BrowserFragment browserFragment = BrowserFragment.newInstance();
                browserFragment.setUrl(privacyUrl);
                browserFragment.setTitle(app.getLanguageString("settings_account_privacy"));
                if (host != null) {
                    ((MainActivity) host).addFragmentOnTopWithFade(browserFragment, true);
                }
            }
        }
    };

    /**
     * Same http-prefix flow for the opt-out URL. onCreateView attaches this listener only when
     * app.isNielsenEnabled returns true and hides the button otherwise.
     */
    public View.OnClickListener onNielsenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            String nielsenUrl = app.getNielsenOptOutUrl();
            if (nielsenUrl != null && nielsenUrl.startsWith("http")) {

                BrowserFragment browserFragment = BrowserFragment.newInstance();
                browserFragment.setUrl(nielsenUrl);
                browserFragment.setTitle(app.getLanguageString("settings_general_nielsen"));
                if (host != null) {
                    ((MainActivity) host).addFragmentOnTopWithFade(browserFragment, true);
                }
            }
        }
    };

    /**
     * The rating flow is left to app.rateThisApp; this listener only supplies the hosting
     * activity.
     */
    public View.OnClickListener onRateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            app.rateThisApp(getActivity());
        }
    };

    /**
     * Builds a feedback email whose localised subject template has two tokens filled: '#APP_NAME#
     * feedback (#PLATFORM#)' becomes 'Radio feedback (Android)' for an app named Radio. The body
     * comes from buildFeedbackBody.
     */
    public View.OnClickListener onFeedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            String subjectText = app.getLanguageString("feedback_email_subject").replace("#PLATFORM#", "Android").replace("#APP_NAME#", getString(StringResources.app_name));
            String bodyText = buildFeedbackBody(SettingsFragment.this); // giver 'this' for context (because it's a static method)...
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intent.setType("message/rfc822");

            // app.currentStation must be non-null here, because getAttribute is called on it
            // directly; a missing feedbackEmail attribute falls back to a fixed address.
            String feedbackEmail = app.currentStation.getAttribute("feedbackEmail");
            if (feedbackEmail == null) {
                feedbackEmail = "studio@station.example";
            }
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail}); // must be an array!

            try {
                startActivity(Intent.createChooser(intent, "Send Mail"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), app.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Expects the clicked view's tag to hold the StationItem of the tapped region row; loadRegions
     * hands this listener to RegionStationAdapter2. The host must be a PlayerActivity for the cast
     * before startRegionActivity.
     */
    public View.OnClickListener onStationButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Logger.d("onStationButtonListener()");

            StationItem station = (StationItem) view.getTag();

            Logger.d("station: " + station.toString());

            Analytics.getInstance().sendEvent("settings", "region selection", station.getId(), 0);

            ((PlayerActivity) getActivity()).startRegionActivity(station, true);
        }

    };

    /**
     * updateAccountButtons attaches this listener only when SourcepointManager reports itself
     * enabled.
     */
    public View.OnClickListener onPrivacyPreferencesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d("onPrivacyPreferencesButtonListener()");
            SourcepointManager.getInstance().loadPrivacyManager();
        }
    };

    /**
     * Stores the staging flag and saves at once. Nothing is reloaded here; the toast tells the
     * user that a cold restart is needed before the API switches.
     */
    public CompoundButton.OnCheckedChangeListener onStagingListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            if (isChecked) {
                app.settings.set("staging", true);
            } else {
                app.settings.set("staging", false);
            }
            app.settings.save();
            Toast.makeText(getContext(), "The app needs a cold restart to update the API...", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Logs the promo source with value 1 and then opens the premium dialog with argument 0.
     */
    public View.OnClickListener onPremiumListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onPremiumListener()");

            Analytics.getInstance().sendEvent("premium_source", "settings promo", null, 1);

            showPremiumDialog(0);
        }
    };

    /**
     * Fills the subscription URL template, replacing #SKU# with the premium SKU from
     * RevenueCatManager and #PACKAGE# with the app's package name, and opens it with ACTION_VIEW.
     * If no activity can handle it, the click does nothing.
     */
    public View.OnClickListener onPremiumSubscriptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Logger.d("onPremiumSubscriptionListener()");

            try {
                String url = app.globalConfigFeed.getValue("all", "premiumSubscriptionUrl");
                url = url.replace("#SKU#", RevenueCatManager.getInstance().getPremiumSku());
                url = url.replace("#PACKAGE#", app.getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
            }
        }
    };


    /**
     * The framework recreates fragments through this public no-arg constructor, so it must stay.
     */
    @SuppressLint("ValidFragment")
    public SettingsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logout dialog rebuilt after recreation gets this fragment back as its listener, as
        // onLogoutClickListener set it.
        if (getChildFragmentManager().findFragmentByTag("LogoutCheckDialog") instanceof MessageDialog) {
            ((MessageDialog) getChildFragmentManager().findFragmentByTag("LogoutCheckDialog")).setListener(this);
        }
    }

    /**
     * Inflates the layout, sets each label from app.getLanguageString and attaches the listener
     * fields. All setup sits in one try block that catches any exception, so a failure partway
     * leaves later views unlabelled and unwired, while instance is still set and the view still
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_settings, container, false);

        try {

            // back fill information.
            TextView txtHeader = (TextView) rootView.findViewById(IdRes.txtHeader);
            txtHeader.setText(app.getLanguageString("settings_settings_title"));

            // device options.
            TextView txtDeviceOptionsTitle = (TextView) rootView.findViewById(IdRes.txtDeviceOptionsTitle);
            txtDeviceOptionsTitle.setText(app.getLanguageString("settings_device_options_title"));

            Button btnCarMode = (Button) rootView.findViewById(IdRes.btnCarMode);
            btnCarMode.setText(app.getLanguageString("settings_car_mode"));
            btnCarMode.setOnClickListener(onCarModeClickListener);

            Button btnSleepTimer = (Button) rootView.findViewById(IdRes.btnSleepTimer);
            btnSleepTimer.setText(app.getLanguageString("settings_sleep_timer"));
            btnSleepTimer.setOnClickListener(onSleepTimerClickListener);

            // audio settings.
            TextView txtAudioTitle = (TextView) rootView.findViewById(IdRes.txtAudioTitle);
            txtAudioTitle.setText(app.getLanguageString("settings_audio_title"));

            // auto-play
            SwitchCompat swiAutoplay = (SwitchCompat) rootView.findViewById(IdRes.swiAutoplay);
            swiAutoplay.setText(app.getLanguageString("settings_audio_auto_play"));
            // The checked state is set before the listener is attached, so restoring it neither
            // logs an analytics event nor calls setAutoPlay again.
            swiAutoplay.setChecked(app.isAutoPlay());
            swiAutoplay.setOnCheckedChangeListener(onAutoplayListener);

            // hq on mobile
            SwitchCompat swiHqOnMobileData = (SwitchCompat) rootView.findViewById(IdRes.swiHqOnMobileData);
            swiHqOnMobileData.setText(app.getLanguageString("settings_audio_hq_on_mobile"));
            // The stored value is applied before the listener is attached, so restoring it does
            // not run onHqOnMobileListener.
            swiHqOnMobileData.setChecked(app.settings.getBoolean("hqOnMobileData"));
            swiHqOnMobileData.setOnCheckedChangeListener(onHqOnMobileListener);
            // Here the visibility follows initFeed.isUserLoggedIn; updateAccountButtons sets it
            // again on each visible resume from app.isUserLoggedIn and the login-enabled flag.
            swiHqOnMobileData.setVisibility(app.initFeed.isUserLoggedIn() ? View.VISIBLE : View.GONE);

            // region settings.
            TextView txtRegionTitle = (TextView) rootView.findViewById(IdRes.txtRegionTitle);
            txtRegionTitle.setText(app.getLanguageString("settings_region_title"));

            TextView txtRegionInfo = (TextView) rootView.findViewById(IdRes.txtRegionInfo);
            txtRegionInfo.setText(app.getLanguageString("settings_region_info"));

            // premium support
            Button btnPremiumSupport = (Button) rootView.findViewById(IdRes.btnPremiumSupport);
            btnPremiumSupport.setText(app.getLanguageString("settings_premium_support"));
            btnPremiumSupport.setOnClickListener(onPremiumSupportClickListener);

            // support guide
            Button btnSupportGuide = (Button) rootView.findViewById(IdRes.btnSupportGuide);
            btnSupportGuide.setText(app.getLanguageString("settings_support_guide"));
            btnSupportGuide.setOnClickListener(onSupportGuideClickListener);

            // general section.
            Button btnGeneralRate = (Button) rootView.findViewById(IdRes.btnGeneralRate);
            btnGeneralRate.setText(app.getLanguageString("settings_general_rate"));
            btnGeneralRate.setOnClickListener(onRateClickListener);

            Button btnGeneralFeedback = (Button) rootView.findViewById(IdRes.btnGeneralFeedback);
            btnGeneralFeedback.setText(app.getLanguageString("settings_general_feedback"));
            btnGeneralFeedback.setOnClickListener(onFeedbackClickListener);

            Button btnGeneralNielsen = (Button) rootView.findViewById(IdRes.btnGeneralNielsen);
            if (app.isNielsenEnabled()) {
                btnGeneralNielsen.setText(app.getLanguageString("settings_general_nielsen"));
                btnGeneralNielsen.setOnClickListener(onNielsenClickListener);
            } else {
                btnGeneralNielsen.setVisibility(View.GONE);
            }

            TextView txtGeneralVersion = (TextView) rootView.findViewById(IdRes.txtGeneralVersion);
            txtGeneralVersion.setText(app.getLanguageString("settings_general_version"));

            TextView txtGeneralVersionNo = (TextView) rootView.findViewById(IdRes.txtGeneralVersionNo);
            // The version name comes from AppUtils with this class passed in and is prefixed with
            // v, so 3.2.1 shows as v3.2.1.
            txtGeneralVersionNo.setText("v" + AppUtils.getVersionName(getContext(), this.getClass()));

            // The staging state is restored before onStagingListener is attached, so opening the
            // screen never shows the restart toast.
            boolean bStaging = app.settings.getBoolean("staging");
            SwitchCompat swiStagingApi = (SwitchCompat) rootView.findViewById(IdRes.swiStagingApi);
            swiStagingApi.setChecked(bStaging);
            swiStagingApi.setOnCheckedChangeListener(onStagingListener);

            // show development buttons if a staging url exists.
            rootView.findViewById(IdRes.lytDevelopment).setVisibility(
                    app.globalConfigFeed.hasValue(ListenUrls.getBaseAppId(), "stagingApiSslUrl") ? View.VISIBLE : View.GONE);

            // show device information.
            TextView txtDeviceInfo = (TextView) rootView.findViewById(IdRes.txtDeviceInfo);
            txtDeviceInfo.setText(getDeviceInfo());

            // Alexa Skill account link toggle integration.
            AlexaHelper.getInstance().setListener(this);

            final Button btnAmazonAccountLink = (Button) rootView.findViewById(IdRes.btnAmazonAccountLink);
            final ImageView imgAmazonLinked = (ImageView) rootView.findViewById(IdRes.imgAmazonLinked);

            // Linking is offered only when the app-specific alexaAccountLinkingEnabled entry
            // equals the string true exactly. A missing entry, or any other value such as TRUE,
            // hides the button.
            if (app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled") != null) {
                if (app.globalConfigFeed.getValue(app.appId, "alexaAccountLinkingEnabled").equals("true")) {

                    btnAmazonAccountLink.setOnClickListener(onAmazonLinkClickListener);

                    // status 0 means the account is already linked.
                    if (AlexaHelper.getInstance().STATUS == 0) {
                        imgAmazonLinked.setVisibility(View.VISIBLE);
                        btnAmazonAccountLink.setText(app.getLanguageString("settings_button_account_alexa_is_linked"));
                        // This looks the button up again by id and gets the same view as
                        // btnAmazonAccountLink; disabling it stops a second link attempt from this
                        // screen.
                        rootView.findViewById(IdRes.btnAmazonAccountLink).setEnabled(false);
                    } else {
                        imgAmazonLinked.setVisibility(View.INVISIBLE);
                        btnAmazonAccountLink.setText(app.getLanguageString("settings_button_account_alexa_link"));
                        rootView.findViewById(IdRes.btnAmazonAccountLink).setEnabled(true);
                    }
                } else {
                    btnAmazonAccountLink.setVisibility(View.GONE);
                }
            } else {
                btnAmazonAccountLink.setVisibility(View.GONE);
            }


        } catch (Exception E) {
        }

        // allow static utility methods access to this instance of SettingsFragment.
        instance = this;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the static reference that onCreateView set, once the views are destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }

    /**
     * Refreshes only when the fragment is visible to the user; otherwise it returns before tinting
     * or subscribing. The feed is started with this fragment as observer before the buttons are
     * drawn, so they first reflect the current status and are drawn again from update when the
     * feed reports. Any exception silently stops the remaining steps.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

        try {

            tintSwitches();

            // premium status feed can change at any time, so we need to pick up the latest information.
            if (app != null) {
                if (app.initFeed != null) {
                    app.initFeed.startPremiumStatusFeed(this);
                }
            }

            updatePremiumButtons();
            updateAccountButtons();
            // Runs on each visible resume and builds a new adapter from whatever region entries
            // are stored at that moment.
            loadRegions();

        } catch (Exception e) {
        }
    }

    /**
     * Pairs with startPremiumStatusFeed in onResume, so a feed result that arrives while paused
     * does not redraw views. update also removes the observer after its first notification, so it
     * may already be gone, and deleteObserver then has no effect.
     */
    @Override
    public void onPause() {
        super.onPause();


        try {

            // check the app is not null...
            if (app != null) {
                // check the initfeed is not null...
                if (app.initFeed != null) {
                    // yes, just remove ourselves from updating the UI for the PremiumStatusFeed.
                    app.initFeed.premiumStatusFeed.deleteObserver(this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Needs the view to exist, because rootView is used without a null check; smoothScrollTo
     * animates back to the top-left corner.
     */
    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
        NestedScrollView scrSettings = (NestedScrollView) rootView.findViewById(IdRes.scrSettings);
        scrSettings.smoothScrollTo(0, 0);
    }

    /**
     * Each key in app.locationSettings is resolved with initFeed.getRootStation and the result
     * added to the list. With no entries the whole region section is hidden; otherwise it is shown
     * and the recycler gets a new vertical adapter wired to onStationButtonListener.
     */
    public final void loadRegions() {

        ArrayList<StationItem> stations = new ArrayList<>();

        Map<String, ?> allEntries = app.locationSettings.getAll();
        if (!allEntries.isEmpty()) {

            for (Iterator<? extends Map.Entry<String, ?>> it = allEntries.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ?> item = it.next();
                Logger.d("LOC regionStationCode: " + item.getKey() + ", " + (String) item.getValue());
                StationItem station = app.initFeed.getRootStation(item.getKey());
                stations.add(station);
                it.remove();
            }

            rootView.findViewById(IdRes.lytRegion).setVisibility(View.VISIBLE);

            regionRecycler = (RecyclerView) rootView.findViewById(IdRes.recItems);
            regionAdapter = new RegionStationAdapter2(stations);
            regionAdapter.setStationButtonListener(onStationButtonListener);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(app);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            // setHasFixedSize tells RecyclerView that adapter content changes do not alter the
            // recycler's own size, which lets it skip some layout passes.
            regionRecycler.setHasFixedSize(true);
            regionRecycler.setLayoutManager(layoutManager);
            regionRecycler.setAdapter(regionAdapter);

        } else {
            rootView.findViewById(IdRes.lytRegion).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the localised feedback template. Tildes are turned into newlines first, which is why
     * the version-failure branch can strip #APP_VERSION# together with its newline: 'Version:
     * #APP_VERSION#~Device: #DEVICE#' becomes 'Version: Device: ...' when the package lookup
     * throws. All app state is read through the fragment argument.
     */
    public static String buildFeedbackBody(SettingsFragment fragment) {

        String bodyText = fragment.app.getLanguageString("feedback_email_message");
        bodyText = bodyText.replace('~', '\n');

        try {
            bodyText = bodyText.replace("#APP_VERSION#", fragment.app.getPackageManager().getPackageInfo(fragment.app.getPackageName(), 0).versionName);
        } catch (Exception E) {
            bodyText = bodyText.replace("#APP_VERSION#\n", "");
        }

        bodyText = bodyText.replace("#DEVICE#", Build.MANUFACTURER + " " + Build.MODEL);
        bodyText = bodyText.replace("#OS_VERSION#", AppUtils.getOsVersion());

        // getLocalIpAddress returns null when it finds no address, and String.valueOf then inserts
        // the four-letter text null.
        bodyText = bodyText.replace("#IP_ADDRESS#", String.valueOf(fragment.getLocalIpAddress()));

        boolean bIsWifi = AppUtils.isNetworkWiFi(fragment.app);

        // #LAST_STREAM# prefers the hqUrl of the playlist entry at playlistIdx, which must be in
        // range. With an empty playlist it uses the current station's HQ or LQ attribute, chosen
        // by StationManager.isHq, or the word None when there is no current station.
        if (fragment.app.playlist.size() != 0) {
            bodyText = bodyText.replace("#LAST_STREAM#", fragment.app.playlist.get(fragment.app.playlistIdx).hqUrl);
        } else {
            boolean bIsHq = StationManager.getInstance().isHq();
            if (fragment.app.currentStation != null) {
                if (bIsHq) {
                    bodyText = bodyText.replace("#LAST_STREAM#", fragment.app.currentStation.getAttribute("highQualityStreamUrl"));
                } else {
                    bodyText = bodyText.replace("#LAST_STREAM#", fragment.app.currentStation.getAttribute("lowQualityStreamUrl"));
                }
            } else {
                bodyText = bodyText.replace("#LAST_STREAM#", "None");
            }
        }

        bodyText = bodyText.replace("#NETWORK#", bIsWifi ? "WiFi" : "Mobile");

        // the listener ID is the user id when stored, else the advertising id.
        Boolean bIsLoggedIn = fragment.app.settings.contains("userIdv9");
        // Whether the userIdv9 key exists decides which ID is used, not the value stored under it.
        bodyText = bodyText.replace("#LISTENER_ID#", bIsLoggedIn ? fragment.app.settings.getString("userIdv9") : String.valueOf(fragment.app.androidAdvertisingID));

        return bodyText;
    }

    /**
     * Returns manufacturer, model and screen size in pixels and in dp on separate lines. Each dp
     * value is pixels divided by density and truncated, so 1080x1920 at density 2.625 gives
     * 411x731dp. If anything throws, the placeholder text set above is returned.
     */
    public final String getDeviceInfo() {
        String deviceInfo = "Device: ???";

        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            int screenWidthDp = (int) (screenWidth / metrics.density);
            int screenHeightDp = (int) (screenHeight / metrics.density);

            deviceInfo = "Device:"
                    + "\n"
                    + manufacturer + " " + model
                    + "\n"
                    + screenWidth + "x" + screenHeight + "px (" + screenWidthDp + "x" + screenHeightDp + "dp)"
            ;
        } catch (Error e) {
            // we must catch all errors here, not just exceptions!
        } catch (Exception e) {

        }

        return deviceInfo;
    }

    /**
     * Thumbs take the app colour when checked and grey otherwise; tracks take a lightened app
     * colour when checked and light grey otherwise. All tinting, thumbs included, happens only on
     * API 24 and later, so older devices keep the default look. rootView from onCreateView must
     * already exist.
     */
    public final void tintSwitches() {

        Logger.d("tint()");

        SwitchCompat swiAutoplay = (SwitchCompat) rootView.findViewById(IdRes.swiAutoplay);
        SwitchCompat swiHqOnMobileData = (SwitchCompat) rootView.findViewById(IdRes.swiHqOnMobileData);
        SwitchCompat swiStagingApi = (SwitchCompat) rootView.findViewById(IdRes.swiStagingApi);

        // set the thumb colour.
        int thumbStates[][] = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        // ColorStateList uses the first state set that matches, so the checked set comes first and
        // the empty set, which matches any state, comes last as the default.
        int thumbColors[] = new int[]{
                app.getAppColor(),
                app.getResources().getColor(ColorRes.grey_555),
        };
        ColorStateList thumbTint = new ColorStateList(thumbStates, thumbColors);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // set the track colour.
            int trackStates[][] = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};

            // get the app theme colour.
            int themeColor = app.getAppColor();

            // lighten the theme to be used on the switch track.
            float hsv[] = new float[3];
            int newColor = themeColor;
            Color.colorToHSV(newColor, hsv);
            // Only brightness is scaled, by 1.2, so a value of 0.5 becomes 0.6 while hue and
            // saturation stay unchanged.
            hsv[2] *= 1.2F; // value component
            newColor = Color.HSVToColor(hsv);

            // set the final colours.
            int trackColors[] = new int[]{
                    newColor,
                    app.getResources().getColor(ColorRes.grey_ccc),
            };
            ColorStateList trackTint = new ColorStateList(trackStates, trackColors);

            swiAutoplay.setThumbTintList(thumbTint);
            swiHqOnMobileData.setThumbTintList(thumbTint);
            swiStagingApi.setThumbTintList(thumbTint);
            swiAutoplay.setTrackTintList(trackTint);
            // MULTIPLY blends the tint with the track drawable's own colours instead of replacing
            // them.
            swiAutoplay.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
            swiHqOnMobileData.setTrackTintList(trackTint);
            swiHqOnMobileData.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
            swiStagingApi.setTrackTintList(trackTint);
            swiStagingApi.setTrackTintMode(PorterDuff.Mode.MULTIPLY);
        }

    }

    /**
     * Returns the first non-loopback address across all interfaces, formatted by
     * Formatter.formatIpAddress from that address's hashCode. It returns null when every address
     * is loopback, none exist, or listing throws SocketException.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return Formatter.formatIpAddress(inetAddress.hashCode());
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }


    // this allows the premium buttons to be updated with the premium status.
    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to the premium status feed and removes itself on the first notification, so
        // each subscription made in onResume yields one redraw. The redraw is posted with
        // runOnUiThread, so views are changed on the main thread whichever thread notifies, and it
        // is skipped when the fragment is detached.
        if (o == app.initFeed.premiumStatusFeed) {
            // immediately remove ourselves as an observer for this event.
            app.initFeed.premiumStatusFeed.deleteObserver(this);

            try {
                app.initFeed.premiumStatusFeed.getPremiumStatusItem().toString();
            } catch (Exception e) {
                e.getMessage();
                e.printStackTrace();
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        updatePremiumButtons();
                    }
                });
            }
        }
    }

    /**
     * The premium block shows only for premium-enabled apps. Premium users get the support button
     * plus either a subscription button or HTML text; other users get the promo entry. The support
     * button is looked up from rootView and the rest from the premium layout, so rootView must
     * exist.
     */
    public void updatePremiumButtons() {
        if (app == null) {
            return;
        }

        FrameLayout marginLayout = (FrameLayout) rootView.findViewById(IdRes.lytPremium);

        // The three flags are read once per call; update calls this method again when fresher
        // status arrives from the feed.
        boolean bAppIsPremium = app.isAppPremium();
        boolean bUserIsPremium = app.isUserPremium();
        boolean bUserIsLoggedIn = app.isUserLoggedIn();


        if (bAppIsPremium) {
            marginLayout.setVisibility(View.VISIBLE);

            // main premium dialog promo entry button.
            final RelativeLayout btnPremium = (RelativeLayout) marginLayout.findViewById(IdRes.btnPremium);

            // main premium button to subscription purchase page.
            Button btnPremiumSubscription = (Button) marginLayout.findViewById(IdRes.btnPremiumSubscription);

            // button for generating email to premium support team.
            Button btnPremiumSupport = (Button) rootView.findViewById(IdRes.btnPremiumSupport);

            // html text with links for subscriptions made elsewhere.
            TextView txtPremiumSubscriptionOther = (TextView) marginLayout.findViewById(IdRes.txtPremiumSubscriptionOther);


            if (bUserIsPremium) {
                // user is premium.
                btnPremiumSupport.setVisibility(View.VISIBLE);
                btnPremium.setVisibility(View.GONE);

                PremiumStatusItem premiumStatusItem = app.initFeed.getUserPremiumStatus();

                // Java groups this as (status item says android) || isPlayStorePurchase, so a
                // store purchase shows the button even when the status item or its paymentSource
                // is null.
                if (premiumStatusItem != null && premiumStatusItem.paymentSource != null && premiumStatusItem.paymentSource.equals("android") || RevenueCatManager.getInstance().isPlayStorePurchase()) {
                    // subscribed on Android: link to the subscription page.
                    btnPremiumSubscription.setVisibility(View.VISIBLE);
                    btnPremiumSubscription.setText(app.getLanguageString("settings_premium_subscription"));
                    btnPremiumSubscription.setOnClickListener(onPremiumSubscriptionListener);
                    txtPremiumSubscriptionOther.setVisibility(View.GONE);
                } else {
                    // subscribed elsewhere: show the html text instead.
                    btnPremiumSubscription.setVisibility(View.GONE);
                    txtPremiumSubscriptionOther.setVisibility(View.VISIBLE);
                    // Html.fromHtml turns anchors in the localised text into URLSpans, which the
                    // code below swaps for MailLinkSpans; LinkMovementMethod makes those spans
                    // respond to taps.
                    txtPremiumSubscriptionOther.setText(Html.fromHtml(app.getLanguageString("settings_premium_subscription_other")));
                    txtPremiumSubscriptionOther.setMovementMethod(LinkMovementMethod.getInstance());

                    // auto link text with type="mailto:"
                    CharSequence text = txtPremiumSubscriptionOther.getText();
                    if (text instanceof Spannable) {
                        int end = text.length();
                        Spannable sp = (Spannable) txtPremiumSubscriptionOther.getText();
                        URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                        SpannableStringBuilder style = new SpannableStringBuilder(text);
                        style.clearSpans();  // should clear old spans
                        // Span ranges are read from the original text sp, because clearSpans has
                        // already removed every copied span from style, styling included. Each
                        // range is marked again with a MailLinkSpan that carries the same URL.
                        for (URLSpan url : urls) {
                            MailLinkSpan mailLinkSpan = new MailLinkSpan(url.getURL());
                            style.setSpan(mailLinkSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        txtPremiumSubscriptionOther.setText(style);
                    }
                }

            } else {
                // current user (if there is one) has no premium status entitlement active.
                btnPremiumSupport.setVisibility(View.GONE);
                btnPremium.setVisibility(View.VISIBLE);

                TextView txtPremiumLine1 = (TextView) btnPremium.findViewById(IdRes.txtPremiumLine1);
                TextView txtPremiumLine2 = (TextView) btnPremium.findViewById(IdRes.txtPremiumLine2);

                txtPremiumLine1.setText(app.getLanguageString("settings_premium_info1"));
                txtPremiumLine2.setText(app.getLanguageString("settings_premium_info2"));

                btnPremium.setOnClickListener(onPremiumListener);

                // Hiding the subscription controls here keeps a previous premium render from
                // leaving them visible after the user's status drops.
                btnPremiumSubscription.setVisibility(View.GONE);
                txtPremiumSubscriptionOther.setVisibility(View.GONE);
            }

        } else {
            marginLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A link that acts only on mailto: URLs: it opens an email chooser addressed to the part after
     * the prefix, with the localised subscription title as subject. Any other URL does nothing
     * when tapped. As an inner class, it uses the fragment's app field and startActivity.
     */
    public class MailLinkSpan extends ClickableSpan {
        public String url;

        public MailLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                // replaceFirst takes a regex, but mailto: holds no special characters, and
                // startsWith has already confirmed it is the prefix, so only that prefix is
                // removed.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url.replaceFirst("mailto:", "")}); // must be an array!
                intent.putExtra(Intent.EXTRA_SUBJECT, app.getLanguageString("settings_premium_subscription"));
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        }
    }

    /**
     * The title shows when login is enabled or a terms or privacy URL starts with http. Login,
     * logout and preferences are wired when login is enabled or a user is already logged in, and
     * the logged-in state then decides which of them show. Privacy, terms and consent-preference
     * buttons each appear only when their source is available.
     */
    public void updateAccountButtons() {
        if (app == null) {
            return;
        }

        boolean bHasTerms = false;
        boolean bHasPrivacy = false;
        if (app.getTermsUrl() != null && app.getTermsUrl().startsWith("http")) {
            bHasTerms = true;
        }
        if (app.getPrivacyUrl() != null && app.getPrivacyUrl().startsWith("http")) {
            bHasPrivacy = true;
        }

        TextView txtAccountTitle = (TextView) rootView.findViewById(IdRes.txtAccountTitle);
        if (app.isUserLogInEnabled() || bHasPrivacy || bHasTerms) {
            txtAccountTitle.setText(app.getLanguageString("settings_account"));
            txtAccountTitle.setVisibility(View.VISIBLE);
        } else {
            txtAccountTitle.setVisibility(View.GONE);
        }

        Button btnAccountLogin = (Button) rootView.findViewById(IdRes.btnAccountLogin);
        Button btnAccountLogout = (Button) rootView.findViewById(IdRes.btnAccountLogout);
        Button btnAccountPreferences = (Button) rootView.findViewById(IdRes.btnAccountPreferences);
        Button btnAccountPrivacy = (Button) rootView.findViewById(IdRes.btnAccountPrivacy);
        Button btnAccountTerms = (Button) rootView.findViewById(IdRes.btnAccountTerms);
        Button btnAccountPrivacyPreferences = (Button) rootView.findViewById(IdRes.btnAccountPrivacyPreferences);

        AimSwitch swiHqOnMobileData = (AimSwitch) rootView.findViewById(IdRes.swiHqOnMobileData);

        // With login disabled but a session still present, the buttons stay wired: logout,
        // preferences and the HQ switch show and login hides. With neither, all four are hidden.
        if (app.isUserLogInEnabled() || app.isUserLoggedIn()) {

            // if they're logged in, show the logout button (and optionally the manage account button).
            // if they're not logged in, show the opposite.
            btnAccountLogin.setText(app.getLanguageString("settings_account_login"));
            btnAccountLogin.setOnClickListener(onLoginClickListener);

            btnAccountLogout.setText(app.getLanguageString("settings_account_logout"));
            btnAccountLogout.setOnClickListener(onLogoutClickListener);

            btnAccountPreferences.setText(app.getLanguageString("settings_account_preferences"));
            btnAccountPreferences.setOnClickListener(onPreferencesClickListener);

            if (app.isUserLoggedIn()) {
                btnAccountLogin.setVisibility(View.GONE);
                btnAccountLogout.setVisibility(View.VISIBLE);
                btnAccountPreferences.setVisibility(View.VISIBLE);
                swiHqOnMobileData.setVisibility(View.VISIBLE);
            } else {
                btnAccountLogin.setVisibility(View.VISIBLE);
                btnAccountLogout.setVisibility(View.GONE);
                btnAccountPreferences.setVisibility(View.GONE);
                swiHqOnMobileData.setVisibility(View.GONE);
            }
        } else {
            btnAccountLogin.setVisibility(View.GONE);
            btnAccountLogout.setVisibility(View.GONE);
            btnAccountPreferences.setVisibility(View.GONE);
            swiHqOnMobileData.setVisibility(View.GONE);
        }


        // privacy section.
        TextView txtPrivacyTitle = (TextView) rootView.findViewById(IdRes.txtPrivacyTitle);
        txtPrivacyTitle.setText(app.getLanguageString("settings_privacy"));


        // show the button on the page if we have a privacy URL set.
        if (bHasPrivacy) {
            btnAccountPrivacy.setText(app.getLanguageString("settings_account_privacy"));
            btnAccountPrivacy.setOnClickListener(onPrivacyClickListener);
            btnAccountPrivacy.setVisibility(View.VISIBLE);
        } else {
            // hide it if not.
            btnAccountPrivacy.setVisibility(View.GONE);
        }

        // show the button on the page if we have a terms URL set.
        if (bHasTerms) {
            btnAccountTerms.setText(app.getLanguageString("settings_account_terms"));
            btnAccountTerms.setOnClickListener(onTermsClickListener);
            btnAccountTerms.setVisibility(View.VISIBLE);
        } else {
            // hide it if not.
            btnAccountTerms.setVisibility(View.GONE);
        }

        // CCPA / GDPR compliance Manager
        if (SourcepointManager.getInstance().isEnabled()) {
            btnAccountPrivacyPreferences.setText(app.getLanguageString("settings_account_privacy_preferences"));
            btnAccountPrivacyPreferences.setVisibility(View.VISIBLE);
            btnAccountPrivacyPreferences.setOnClickListener(onPrivacyPreferencesButtonListener);
        } else {
            btnAccountPrivacyPreferences.setVisibility(View.GONE);
        }
    }

    /**
     * Posts to the UI thread and puts the link row in its linked state: spinner hidden, linked
     * image shown, button disabled with the linked label. Nothing happens when the fragment is
     * detached.
     */
    @Override
    public void onAlexaLinkSuccess() {

        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    updateAmazonLinkViews(false, true);
                    rootView.findViewById(IdRes.btnAmazonAccountLink).setEnabled(false);
                    rootView.findViewById(IdRes.imgAmazonLinked).setVisibility(View.VISIBLE);
                    Button btnAmazonAccountLink = (Button) rootView.findViewById(IdRes.btnAmazonAccountLink);
                    btnAmazonAccountLink.setText(app.getLanguageString("settings_button_account_alexa_is_linked"));
                }
            });
        }
    }

    /**
     * Shows the linking failure dialog.
     */
    @Override
    public void onAlexaLinkFailure(Exception e) {

        // On the UI thread this hides the spinner and the linked image, then shows a message
        // dialog with the localised failure title and an empty body; the button keeps its label
        // and enabled state.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    updateAmazonLinkViews(false, false);

                    MessageDialog dialog = new MessageDialog();
                    dialog.init(
                            app.getLanguageString("alexa_account_linking_failed"),
                            "",
                            false,
                            5); // button mode
                    // onCreate attaches a listener again only for the LogoutCheckDialog tag, and
                    // none is set here, so this dialog has no listener.
                    dialog.show(getChildFragmentManager(), "AlexLinkFailureDialog");

                }
            });
        }

    }

    /**
     * Shows the loading indicator while linking.
     */
    @Override
    public void onAlexaLinkLoading() {
        // Unlike the success and failure callbacks, this changes views directly on the calling
        // thread with no getActivity check; updateAmazonLinkViews itself returns when rootView is
        // null.
        updateAmazonLinkViews(true, false);
    }

    /**
     * Hiding here uses GONE, which frees the image's space in the layout, while onCreateView and
     * onDialogPositiveClick hide it with INVISIBLE, which keeps the space.
     */
    public final void updateAmazonLinkViews(boolean showProgressIndicator, boolean showLinkedImage) {
        if (rootView == null) {
            return;
        }

        if (showProgressIndicator) {
            rootView.findViewById(IdRes.prgAmazonLoading).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(IdRes.prgAmazonLoading).setVisibility(View.GONE);
        }

        if (showLinkedImage) {
            rootView.findViewById(IdRes.imgAmazonLinked).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(IdRes.imgAmazonLinked).setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the logout dialog is confirmed. STATUS is set to 1, which the link checks treat as
     * not linked, before MainActivity logs out; then the link button is enabled again with its
     * unlinked label. Needs a MainActivity host and an existing rootView.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment ddf) {
        AlexaHelper.getInstance().STATUS = 1;
        ((MainActivity) getActivity()).logout();
        rootView.findViewById(IdRes.imgAmazonLinked).setVisibility(View.INVISIBLE);
        rootView.findViewById(IdRes.btnAmazonAccountLink).setEnabled(true);
        Button btnAmazonAccountLink = (Button) rootView.findViewById(IdRes.btnAmazonAccountLink);
        btnAmazonAccountLink.setText(app.getLanguageString("settings_button_account_alexa_link"));
    }

    /**
     * Cancelling the logout dialog changes nothing.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment ddf) {
    }
}
