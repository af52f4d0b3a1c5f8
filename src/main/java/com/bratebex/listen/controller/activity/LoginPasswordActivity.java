/*
 * Collects the password for an email passed in the launching intent, posts it with device details
 * to the login URL through a dedicated InitFeed, and reacts to the result in update. The activity
 * observes loginFeed for one attempt at a time. On success it stores the user id, notifies
 * analytics and the subscription managers, and restarts the app's shared initFeed with a
 * user-specific init URL. When that feed reports back, update hands over to the hidden web view,
 * and onHiddenWebViewLoaded brings the main or event activity forward, optionally starts Alexa
 * linking, re-initialises the current station's stream and finishes. The show-password choice
 * lives in app.settings, so it carries over between visits.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import analytics.DeviceDetails;

import app.api.AlexaHelper;
import app.api.Analytics;
import app.api.ListenUrls;
import app.api.SerendipityManager;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.StationManager;
import com.bratebex.listen.model.SubscriptionsManager;

import java.util.Observable;

import app.font.FontCache;
import okhttp3.FormBody;

public class LoginPasswordActivity extends PlayerActivity {

    /* Posts the login credentials */
    public InitFeed loginFeed = new InitFeed();

    public EditText passwordEdit;
    public CardView signInCard;

    /**
     * Filled from the "linkAlexa" intent extra in onCreate. When true, onHiddenWebViewLoaded also
     * launches the Alexa app-to-app intent.
     */
    public Boolean linkAlexa = false;

    @Override
    public void tintProgressBars() {
        Logger.d("tint()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_login_password);

        // When the framework is not ready, no views are populated and no listeners are attached,
        // so passwordEdit and signInCard stay null.
        if (app == null || !app.frameworkInitialised)
            return;

        findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());
        setTitle(listenApp.getLanguageString("access_login_password_page"));
        Analytics.getInstance().sendPageView("/login/password/");

        ImageButton btnBack = findViewById(IdRes.btnBack);
        btnBack.setContentDescription(listenApp.getLanguageString("access_misc_back_button"));

        passwordEdit = findViewById(IdRes.edtPassword);
        passwordEdit.setOnEditorActionListener(editorActionListener);
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        passwordEdit.setContentDescription(listenApp.getLanguageString("access_login_password_edit"));
        passwordEdit.requestFocus();

        // Restores the stored visibility choice. Each branch writes the same flag back in memory
        // only; the settings are saved only in onCheckButtonListener.
        if (app.settings.getBoolean("showPassword")) {
            app.settings.set("showPassword", true);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // The typeface is set after setInputType in every branch, so hidden and visible modes
            // use the same font.
            passwordEdit.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
            ImageButton btnCheck = findViewById(IdRes.btnCheck);
            btnCheck.setImageResource(DrawableRes.password_hide);
            btnCheck.setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
        } else {
            app.settings.set("showPassword", false);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
            ImageButton btnCheck = findViewById(IdRes.btnCheck);
            btnCheck.setImageResource(DrawableRes.password_show);
            btnCheck.setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
        }

        linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);

        signInCard = (CardView) findViewById(IdRes.btnSignIn);
        // The button starts in disabled colours. passwordTextWatcher switches them once the text
        // reaches six characters.
        signInCard.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
        TextView txtButtonTitle = (TextView) findViewById(IdRes.txtButtonTitle);
        txtButtonTitle.setTextColor(listenApp.getAppSemiColor());

        TextView txtPasswordLabel = (TextView) findViewById(IdRes.txtPassword);
        txtPasswordLabel.setText(listenApp.getLanguageString("login_password_label"));

        View lytButton = findViewById(IdRes.lytButton);
        lytButton.setOnClickListener(signInClickListener);
        lytButton.setContentDescription(listenApp.getLanguageString("login_password_sign_in_button", "access_suffix_button"));

        TextView txtHeadingTitle = findViewById(IdRes.txtHeadingTitle);
        txtHeadingTitle.setText(listenApp.getLanguageString("login_password_header"));

        TextView txtLoginPasswordInfo = findViewById(IdRes.txtLoginPasswordInfo);
        String info = listenApp.getLanguageString("login_password_info");
        // Fills the #APP_NAME# placeholder with the configured appName text.
        info = info.replace("#APP_NAME#", app.config.getValue("text", "appName"));
        txtLoginPasswordInfo.setText(info);

        txtButtonTitle.setText(listenApp.getLanguageString("login_password_sign_in_button"));

        Button forgotPasswordButton = findViewById(IdRes.btnForgotPassword);
        forgotPasswordButton.setText(listenApp.getLanguageString("login_password_forgot_password_button"));

        // Sets the back button's description a second time. Any exception is ignored so onCreate
        // still completes.
        try {
            findViewById(IdRes.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
        } catch (Exception e) { }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes from both feeds so a late notification does not reach a destroyed activity.
        listenApp.initFeed.deleteObserver(activity);
        loginFeed.deleteObserver(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onBackButtonListener(View v) {
        finish();
    }

    /**
     * Flips the flag and swaps input type, icon and accessibility text together, then saves the
     * settings so the choice persists.
     */
    public void onCheckButtonListener(View v) {
        Logger.d("onCheckButtonListener()");
        Logger.d("showPassword: "+app.settings.getBoolean("showPassword"));
        if (app.settings.getBoolean("showPassword")) {
            app.settings.set("showPassword", false);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
            ImageButton btnCheck = findViewById(IdRes.btnCheck);
            btnCheck.setImageResource(DrawableRes.password_show);
            btnCheck.setContentDescription(listenApp.getLanguageString("access_login_show_password_button"));
        } else {
            app.settings.set("showPassword", true);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordEdit.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
            ImageButton btnCheck = findViewById(IdRes.btnCheck);
            btnCheck.setImageResource(DrawableRes.password_hide);
            btnCheck.setContentDescription(listenApp.getLanguageString("access_login_hide_password_button"));
        }
        app.settings.save();
    }

    public void onClearButtonListener(View v) {
        passwordEdit.setText("");
    }

    public View.OnClickListener signInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Post the login request
            String email = getIntent().getStringExtra("email");
            // Only an empty password is refused here. The six-character rule in
            // passwordTextWatcher changes colours only, so a three-character password is still
            // posted.
            String password = passwordEdit.getText().toString();
            if (password == null || password.length() <= 0) {
                Toast.makeText(activity, listenApp.getLanguageString("login_password_warning"), Toast.LENGTH_SHORT).show();
                return;
            }

            FormBody.Builder loginParams = new FormBody.Builder();
            // Location-based default fields go in first, then the credentials, the device model
            // and the app id.
            ListenUrls.setDefaultPostValues(app.currentLocation, loginParams);
            loginParams.add("email", email);
            loginParams.add("password", password);
            loginParams.add("device", Build.MODEL);
            loginParams.add("appid", ListenUrls.getAppId());
            try {
                // Uri.encode returns null for a null carrier, which the check below catches. Any
                // exception also falls back to an empty carrier, so the form always has a carrier
                // field.
                String carrierName = Uri.encode(DeviceDetails.getCarrierName(ListenMainApplication.getInstance().getApplicationContext()));
                if (carrierName != null) {
                    Logger.d("Adding carrier: " + carrierName);
                    loginParams.add("carrier", carrierName);
                } else {
                    Logger.e("No carrier");
                    loginParams.add("carrier", "");
                }
            } catch (Exception e) {
                Logger.e("Exception: " + e.getMessage());
                Logger.e("No carrier");
                loginParams.add("carrier", "");
            }
            String url = ListenUrls.getLoginUrl();
            FormBody loginParamsBuilt = loginParams.build();

            // The old token is cleared before the new request starts.
            listenApp.clearAuthorizationToken();
            // Stops any earlier login request before re-subscribing. The feed is then set up with
            // interval -1 and zero allowed load errors, the same settings later used for the init
            // feed. Post data and URL must be set before startFeed.
            loginFeed.stopFeed();
            loginFeed.addObserver(activity);
            loginFeed.setUpdateInterval(-1);
            loginFeed.setMaxLoadErrors(0);
            loginFeed.setPostData(loginParamsBuilt);
            loginFeed.setUrl(url);
            loginFeed.startFeed();

        }
    };

    /**
     * Passes the same email on to the reset screen.
     */
    public void onForgotPasswordButtonListener(View v) {
        Intent i = new Intent(activity, ResetPasswordActivity.class);
        i.putExtra("email", getIntent().getStringExtra("email"));
        startActivity(i);
    }

    public TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (signInCard != null)
            {
                // Uses the length of the current text: "secret" (6) shows enabled colours, and
                // deleting back to "secre" (5) restores the disabled ones.
                if (s.length() >= 6)
                {
                    signInCard.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
                    TextView txtButtonTitle = (TextView) findViewById(IdRes.txtButtonTitle);
                    txtButtonTitle.setTextColor(listenApp.getAppColor());
                }
                else
                {
                    signInCard.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
                    TextView txtButtonTitle = (TextView) findViewById(IdRes.txtButtonTitle);
                    txtButtonTitle.setTextColor(listenApp.getAppSemiColor());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // The parameter named keyCode actually carries the IME action id. Only the Next action
            // submits the form; onClick ignores its view, so passing null is fine. Returning false
            // for other actions leaves them to default handling.
            if (keyCode == EditorInfo.IME_ACTION_NEXT) {
                signInClickListener.onClick(null);
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void update(Observable obs, Object obj) {
        // The superclass handles the notification first, then the code branches on which feed sent
        // it.
        super.update(obs, obj);

        if (obs == loginFeed) {
            // Stopping the feed and clearing every observer makes each login attempt report only
            // once; a new tap subscribes again. View work is posted with runOnUiThread because it
            // touches widgets.
            loginFeed.stopFeed();
            loginFeed.deleteObservers();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loginFeed.error) {
                        TextView txtLoginPasswordInfo = (TextView) findViewById(IdRes.txtLoginPasswordInfo);
                        // Prefers the server's toastMessage and falls back to the localized
                        // generic error. It is shown in the info text, and the field turns red.
                        String errorString = loginFeed.toastMessage == null ? listenApp.getLanguageString("login_password_error") : loginFeed.toastMessage;
                        txtLoginPasswordInfo.setText(errorString);

                        passwordEdit.setTextColor(Color.RED);
                        passwordEdit.setBackgroundResource(DrawableRes.v9_edit_text_error_background);
                    } else if (loginFeed.isUserLoggedIn() || !loginFeed.settingsItem.shouldNag) {
                        // Saved before Firebase and RevenueCat read the id back from settings.
                        app.settings.set("userIdv9", loginFeed.getUserId());
                        app.settings.save();

                        Analytics.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));
                        SerendipityManager.getInstance().sendAnalytics();
                        RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());

                        loginFeed.deleteObserver(activity);
                        // The init URL is built from the location and the new user id. This
                        // activity subscribes to the shared initFeed so its completion reaches the
                        // branch below.
                        String url = ListenUrls.getInitUrl(app.currentLocation, loginFeed.getUserId());
                        listenApp.initFeed.stopFeed();
                        listenApp.initFeed.addObserver(activity);
                        listenApp.initFeed.setUpdateInterval(-1);
                        listenApp.initFeed.setMaxLoadErrors(0);
                        listenApp.initFeed.setUrl(url);
                        listenApp.initFeed.startFeed();

                        // Starts the subscription, bookmark and listening feeds alongside the init
                        // reload.
                        SubscriptionsManager.getInstance().startSubscriptionsFeed();
                        BookmarkManager.getInstance().startSubscriptionsFeed();
                        ListeningManager.getInstance().startSubscriptionsFeed();
                    }
                }
            });
        } else if (obs == listenApp.initFeed) {
            // Unsubscribes only this activity, leaving other observers of the shared feed in
            // place. It then logs the login event and hands over to loadHiddenWebView2 from
            // PlayerActivity.
            listenApp.initFeed.stopFeed();
            listenApp.initFeed.deleteObserver(this);
            Analytics.getInstance().sendEvent("login", "logged in", null, 0L);
            loadHiddenWebView2();
        }
    }

    @Override
    public void onHiddenWebViewLoaded() {
        Logger.d("AUTH onHiddenWebViewLoaded()");

        //Bring the main (or event) activity back to the front
        boolean showEventFlow = getIntent().getBooleanExtra("showEventFlow", false);
        // The showEventFlow extra chooses VideoEventActivity over the main activity.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        Intent i = new Intent(activity, showEventFlow ? VideoEventActivity.class : listenApp.getMainActivityClass());
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);

        // Started after the main activity, so the Alexa screen opens above it.
        if (linkAlexa)
        {
            i = AlexaHelper.getInstance().getAlexaAppToAppIntent(this);
            startActivity(i);
        }

        //Re-select the current station and re-initialise its stream
        try {
            // Looks up the current station again by name in the reloaded init feed. A playing
            // stream is stopped, re-initialised with the HQ flag and restarted; an idle one is
            // only re-initialised. Any exception is ignored so finish still runs.
            boolean hq = StationManager.getInstance().isHq();
            Logger.d("HQ/LQ: HQ: " + hq);
            if (listenApp.currentStation != null) {
                StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));
                if (listenApp.isPlaying()) {
                    stopStreaming();
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                    startStreaming();
                } else {
                    listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
                }
            }
        } catch (Exception e) {
        }
        // Always reached, so this screen leaves the back stack whether or not the stream was
        // re-initialised.
        finish();
    }
}
