/*
 * A login screen that collects an email address, checks its format, and asks a server-backed
 * VerifyFeed whether an account exists, then opens either the password screen or the account setup
 * screen. onCreate inflates the layout and, only when the framework is initialised, wires the
 * email field, the continue button and the intro text chosen from the launching intent's extras.
 * Tapping continue or pressing the keyboard's Next action starts a new feed that notifies this
 * class through update. onDestroy settles the audio preview state depending on whether Chromecast
 * is connected.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bratebex.listen.model.SettingsItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.VerifyFeed;
import com.renvolia.framework.chromecast.AimChromecast;

import app.api.Analytics;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.api.ImageLoader;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.Objects;
import java.util.Observable;

public class LoginActivity extends PlayerActivity {

	public static final int NO_ACTION_CODE = 0;

	public CardView continueButton;
	public EditText emailField;
	/**
	 * Replaced by a fresh feed on every valid continue; update compares the observable by identity
	 * against this field, so only the latest feed's result drives navigation.
	 */
	public VerifyFeed verifyFeed;

	/**
	 * Set to true only in the alexaReasonText branch of onCreate, then forwarded to whichever
	 * screen follows verification.
	 */
	public Boolean linkAlexa = false;

	/**
	 * Re-reads the field through findViewById rather than using the view argument, so it behaves
	 * the same when the editor action listener calls it with null.
	 */
	public View.OnClickListener continueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Check if email is valid
			emailField = (EditText) findViewById(IdRes.edtEmail);
			Objects.toString(emailField);
			if (emailField != null) {

				// Notify the user that they need to enter an email
				if (emailField.length() == 0) {
					// The empty check comes before the pattern match so an empty field gets its
					// own message rather than the invalid-address one.
					Toast.makeText(activity, listenApp.getLanguageString("login_enter_email_empty_warning"), Toast.LENGTH_SHORT).show();

				// Notify the user that the email entered is invalid
				} else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
					Toast.makeText(activity, listenApp.getLanguageString("login_enter_email_valid_warning"), Toast.LENGTH_SHORT).show();

				// All good - verify the email to determine if it is signed up or not
				} else {
					String email = emailField.getText().toString();
					// Each valid tap builds and starts a new feed registered to activity; the URL
					// is set before startFeed so the request carries this email.
					verifyFeed = new VerifyFeed();
					verifyFeed.addObserver(activity);
					verifyFeed.setUpdateInterval(-1);
					verifyFeed.setMaxLoadErrors(1);
					verifyFeed.setUrl(ListenUrls.getVerifyUrl(email));
					ListenUrls.getVerifyUrl(email);
					verifyFeed.startFeed();
				}
			}
		}
	};

	public TextWatcher emailTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (continueButton!=null) {
				if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
					continueButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppColor());
				} else {
					continueButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
				}
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Pressing Next runs the same path as tapping continue and returns true so the keyboard's
	 * default Next handling is skipped; any other action returns false and gets default handling.
	 */
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				continueClickListener.onClick(null);
				handled = true;
			}
			return handled;
		}
	};


	/**
	 * Backbutton Listener
	 */
	public void onBackButtonListener (View view) {
		finish();
	}


	@Override
	public void tintProgressBars () {
		// Only logs, so this screen applies no progress bar tinting.
		Logger.d("tint()");
	}


	/**
	 * onCreate Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("LOGINREQ onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_login);


		// When the framework is not initialised, only the layout is shown, with no listeners or
		// text, so the continue button does nothing.
		if (app!=null && app.frameworkInitialised) {

			// Set Background
			findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());
			setTitle(listenApp.getLanguageString("access_login_page"));

			// Track Page View
			Analytics.getInstance().sendPageView("/login/");

			// Email Address
			emailField = (EditText) findViewById(IdRes.edtEmail);
			emailField.setOnEditorActionListener(editorActionListener);
			emailField.setContentDescription(listenApp.getLanguageString("access_login_email_edit"));
			emailField.addTextChangedListener(emailTextWatcher);

			continueButton = (CardView) findViewById(IdRes.btnContinue);
			// Starts in the disabled colours until the text watcher sees a matching address.
			continueButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
			((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());

			// Logo
			ImageView splashLogo = findViewById(IdRes.imgLogo);
			// Any failure while loading the logo leaves the image view blank instead of stopping
			// setup.
			try {
				ImageLoader.with(activity).load(listenApp.getSplashLogoUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(splashLogo);
			} catch (Exception e) {
				splashLogo.setImageBitmap(null);
			}

			// App Name / Info
			String appName = app.config.getValue("text", "appName");
			// Intro text is picked in a fixed priority: audio preview text, incentive text, Alexa
			// reason, premium flow, event flow, then settings text or a built-in fallback, with
			// #APP_NAME# replaced by the configured app name.
			if (getIntent().hasExtra("audioPreviewIncentiveText")) {
				((TextView) findViewById(IdRes.txtLoginInfo)).setText(getIntent().getStringExtra("audioPreviewIncentiveText").replace("#APP_NAME#", appName));
			} else if (getIntent().hasExtra("incentiveText") && getIntent().getStringExtra("incentiveText") != null) {
				((TextView) findViewById(IdRes.txtLoginInfo)).setText(getIntent().getStringExtra("incentiveText").replace("#APP_NAME#", appName));
			} else if (getIntent().hasExtra("alexaReasonText") && getIntent().getStringExtra("alexaReasonText") != null) {
				((TextView) findViewById(IdRes.txtLoginInfo)).setText(getIntent().getStringExtra("alexaReasonText").replace("#APP_NAME#", appName));
				// Only this branch marks the login as an Alexa link request.
				linkAlexa = true;
			} else if (getIntent().getBooleanExtra("showPremiumFlow", false)) {
				String loginInfo = listenApp.getLanguageString("login_premium_info").replace("#BRAND#", listenApp.getBrandName());
				((TextView) findViewById(IdRes.txtLoginInfo)).setText(loginInfo);
				((TextView) findViewById(IdRes.txtPremiumAccount)).setText(listenApp.getLanguageString("login_premium_account"));
				((TextView) findViewById(IdRes.txtPremiumPremium)).setText(listenApp.getLanguageString("login_premium_premium"));
				((ImageView) findViewById(IdRes.imgPremiumAccountIcon)).setColorFilter(app.getResources().getColor(ColorRes.white));
				// A saturation of 0 turns the premium icon greyscale, while the account icon is
				// tinted white.
				ColorMatrix matrixPremium = new ColorMatrix();
				matrixPremium.setSaturation(0);
				ColorMatrixColorFilter FilterPremium = new ColorMatrixColorFilter(matrixPremium);
				((ImageView) findViewById(IdRes.imgPremiumPremiumIcon)).setColorFilter(FilterPremium);
				findViewById(IdRes.lytPremium).setVisibility(View.VISIBLE);
			} else if (getIntent().getBooleanExtra("showEventFlow", false)) {
				String loginInfo = listenApp.getLanguageString("login_video_event_info").replace("#BRAND#", listenApp.getBrandName());
				((TextView) findViewById(IdRes.txtLoginInfo)).setText(loginInfo);
				((TextView) findViewById(IdRes.txtPremiumAccount)).setText(listenApp.getLanguageString("login_video_event_account"));
				((TextView) findViewById(IdRes.txtPremiumPremium)).setText(listenApp.getLanguageString("login_video_event_events"));
				((ImageView) findViewById(IdRes.imgPremiumAccountIcon)).setColorFilter(app.getResources().getColor(ColorRes.white));
				((ImageView) findViewById(IdRes.imgPremiumPremiumIcon)).setImageResource(DrawableRes.login_events);
				((ImageView) findViewById(IdRes.imgPremiumAccountIcon)).setColorFilter(app.getResources().getColor(ColorRes.white));
				ColorMatrix matrixPremium = new ColorMatrix();
				matrixPremium.setSaturation(0);
				ColorMatrixColorFilter FilterPremium = new ColorMatrixColorFilter(matrixPremium);
				findViewById(IdRes.lytPremium).setVisibility(View.VISIBLE);
			} else {

				// Set incentive text from settings
				if (listenApp.initFeed.settingsItem.appIncentiveText != null && listenApp.initFeed.settingsItem.appIncentiveText.length()>0) {
					((TextView)findViewById(IdRes.txtLoginInfo)).setText(listenApp.initFeed.settingsItem.appIncentiveText);
				} else {
					// Chooses between two language strings by the app name's first letter, e.g.
					// "Indie" uses login_info1 and "Radio" uses login_info2; appName must be
					// non-empty because charAt(0) is read.
					boolean startsWithVowel = "AEIOUaeiou".indexOf(appName.charAt(0)) != -1;
					if (startsWithVowel) {
						((TextView) findViewById(IdRes.txtLoginInfo)).setText(listenApp.getLanguageString("login_info1").replace("#APP_NAME#", appName));
					} else {
						((TextView) findViewById(IdRes.txtLoginInfo)).setText(listenApp.getLanguageString("login_info2").replace("#APP_NAME#", appName));
					}
				}
			}

			// Hide skip button when coming from a station, from settings without incentive text, or when login is mandatory
			if (getIntent().getBooleanExtra("fromStation", false)) {
				// Arriving from a station hides skip and shows the heading, so the user must log
				// in or go back.
				Logger.d("LOG fromStation");
				findViewById(IdRes.btnSkip).setVisibility(View.GONE);
				findViewById(IdRes.lytHeading).setVisibility(View.VISIBLE);
				setTitle(listenApp.getLanguageString("access_login_no_skip_page"));

			} else if (getIntent().getBooleanExtra("fromSettings", false) && !getIntent().hasExtra("incentiveText")) {
				Logger.d("LOG fromSettings");
				findViewById(IdRes.btnSkip).setVisibility(View.GONE);
				findViewById(IdRes.lytHeading).setVisibility(View.VISIBLE);
				setTitle(listenApp.getLanguageString("access_login_no_skip_page"));

			} else {
				findViewById(IdRes.lytHeading).setVisibility(View.GONE);
				// A mandatory login setting also hides skip, even though the heading stays hidden.
				if (listenApp.initFeed.settingsItem.appLoginType == SettingsItem.AppLoginType.ENABLED) {
					Logger.d("appLoginType: enabled");
					findViewById(IdRes.btnSkip).setVisibility(View.GONE);
					setTitle(listenApp.getLanguageString("access_login_no_skip_page"));
				}
			}


			// Continue Button
			findViewById(IdRes.lytButton).setContentDescription(listenApp.getLanguageString("login_continue_button", "access_suffix_button"));
			((TextView) findViewById(IdRes.txtHeadingTitle)).setText(null);
			((TextView) findViewById(IdRes.txtEmail)).setText(listenApp.getLanguageString("login_email_label"));
			((TextView) findViewById(IdRes.txtButtonTitle)).setText(listenApp.getLanguageString("login_continue_button"));
			// The click listener sits on lytButton, the container, not on the continueButton card
			// referenced above.
			findViewById(IdRes.lytButton).setOnClickListener(continueClickListener);

			// Skip Button
			((Button) findViewById(IdRes.btnSkip)).setText(listenApp.getLanguageString("login_skip_button"));

			// Back Button
			try {
				// Any exception here is swallowed so setup still reaches the region check below.
				findViewById(IdRes.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
			} catch (Exception e) {
			}

			// Ask for a region if the default station has multiple locations and none is set yet
			StationItem station = listenApp.getDefaultStation();
			// If the default station needs a region and none is chosen, the region screen is
			// opened on top of this one; the second argument is passed as false.
			if (station != null && station.hasMultipleLocations() && !station.isLocationSet()) {
				startRegionActivity(station, false);
			}

		}
	}


	/**
	 * onDestroy Activity
	 */
	@Override
	public void onDestroy () {

		// Start Audible Audio Preview?
		try {
			// With Chromecast connected, a pending preview is restarted once, the flag being
			// cleared first; the second argument is true when audio preview is disabled. Otherwise
			// the preview message stops and pauseResumeOnDemand is called if on-demand is paused
			// and preview is disabled.
			if (listenApp != null) {
				if (AimChromecast.getInstance().isConnected()) {
					if (listenApp.pendingAudioPreviewLogin) {
						listenApp.pendingAudioPreviewLogin = false;
						listenApp.restartAudibleOnDemand(listenApp.pendingAudioPreviewPlaylistIdx, listenApp.isAudioPreviewEnabled() ? false : true);
					}
				} else {
					listenApp.stopAudioPreviewAudioMessage();
					if (listenApp.isOnDemandPaused() && !listenApp.isAudioPreviewEnabled()) {
						listenApp.pauseResumeOnDemand();
					}
				}
			}
		} catch (Exception e2) {
		}

		// Exceptions above are swallowed, so the superclass teardown always runs.
		super.onDestroy();
	}


	/**
	 * Key Press Listener
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back broadcasts a stack-clearing action unless opened from settings, and always drops
		// the pending post-login station; super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!getIntent().getBooleanExtra("fromSettings", false)) {
				Intent mIntent = new Intent();
				mIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
				sendBroadcast(mIntent);
			}
			listenApp.postLoginStation = null;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * onOptionsItemSelected Activity
	 */
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Home drops the pending post-login station and closes; every item, handled or not, is
		// reported as consumed.
		switch (item.getItemId()) {
			case android.R.id.home:
				listenApp.postLoginStation = null;
				finish();
				break;
		}
		return true;
	}


	/**
	 * onPause Activity
	 */
	@Override
	public void onPause () {
		super.onPause();
	}


	/**
	 * onResume Activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The action bar is set up again on every resume.
		onActionBarInit();
	}


	/**
	 * Skip Button Listener
	 */
	public void onSkipButtonListener(View view) {
		// From a station, skipping just returns there; otherwise the main activity is brought to
		// the front if already running, then this screen closes.
		Analytics.getInstance().sendEvent("login", "skipped", null, 0L);
		if (getIntent().getBooleanExtra("fromStation", false)) {
			finish();
		} else {
			Intent i = new Intent(activity, listenApp.getMainActivityClass());
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		}
	}


	@Override
	public void update(Observable obj, Object arg) {
		// The superclass sees every notification first; only results from the current verifyFeed
		// are handled here.
		super.update(obj, arg);
		if (obj==verifyFeed) {
			try {
				// The feed's argument is treated as a Boolean: true opens the password screen,
				// false opens account setup, each with the email, the Alexa flag and the
				// event-flow flag.
				if ((Boolean)arg) {
					Intent i = new Intent(activity, LoginPasswordActivity.class);
					i.putExtra("email", emailField.getText().toString());
					i.putExtra("linkAlexa", linkAlexa);
					i.putExtra("showEventFlow", getIntent().getBooleanExtra("showEventFlow", false));
					startActivity(i);
				} else {
					Intent i = new Intent(activity, AccountSetupActivity.class);
					i.putExtra("email", emailField.getText().toString());
					i.putExtra("linkAlexa", linkAlexa);
					i.putExtra("showEventFlow", getIntent().getBooleanExtra("showEventFlow", false));
					startActivity(i);
				}
			} catch (Exception e) {
				// A null or non-Boolean argument lands here and falls back to account setup with
				// the same three extras.
				e.getMessage();
				Intent i = new Intent(activity, AccountSetupActivity.class);
				i.putExtra("email", emailField.getText().toString());
				i.putExtra("linkAlexa", linkAlexa);
				i.putExtra("showEventFlow", getIntent().getBooleanExtra("showEventFlow", false));
				startActivity(i);
			}
		}
	}


}
