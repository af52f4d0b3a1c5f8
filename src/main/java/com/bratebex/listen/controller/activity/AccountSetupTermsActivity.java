/*
 * Collects consent for a new account and then runs the registration as a chain of feeds. onCreate
 * reads the name, email, password, gender and age from the launching intent and builds the terms
 * text, whose links open the in-app browser. The checkbox enables the create button, and pressing
 * it posts the form through registerFeed while a loading dialog is shown. update() then moves
 * through the register feed, the settings feed and the app-wide init feed in that order, each
 * stage starting the next, and ends by loading the hidden web view. onHiddenWebViewLoaded opens
 * the success screen, optionally launches Alexa linking, and re-initialises the current station's
 * stream.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.api.AlexaHelper;
import app.api.Analytics;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;
import app.ui.LoadingDialog;
import okhttp3.FormBody;

import com.bratebex.listen.model.InitFeed;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.SettingsFeed;
import com.bratebex.listen.model.StationManager;

import java.util.Observable;

public class AccountSetupTermsActivity extends PlayerActivity implements LoadingDialog.LoadingDialogListener
{
  public final static int defaultMode = 0;

  /**
   * Stays null until the create button is pressed while a password is set; it is dismissed on a
   * registration error or on cancel.
   */
  public LoadingDialog loadingDialog;

  /**
   * Copied from the intent extras in onCreate and sent unchanged as the registration form fields.
   */
  public String email = null;
  public String name = null;
  public String password = null;
  public String gender = null;
  public String age = null;

  /**
   * registerFeed posts the registration form; settingsFeed is started only after a successful
   * registration.
   */
  public InitFeed registerFeed = new InitFeed();
  public SettingsFeed settingsFeed = new SettingsFeed();

  /**
   * Kept so ClickableUrlSpan can tell the terms link from the privacy link when it picks the
   * browser title.
   */
  public String termsUrl = null;

  /**
   * When true, onHiddenWebViewLoaded also starts the Alexa app-to-app linking intent after the
   * success screen.
   */
  public Boolean linkAlexa = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_account_setup_terms);
    // Returns after the layout is set but before any view is filled or any extra is read, so
    // linkAlexa keeps its default of false.
    if (null == app || !app.frameworkInitialised) return;

    final View root = findViewById(IdRes.root);
    root.setBackgroundColor(listenApp.getAppBackgroundColor());

    setTitle(listenApp.getLanguageString("access_account_setup_terms_page"));
    Analytics.getInstance().sendPageView("/login/register/consent/");

    Bundle extras = getIntent().getExtras();

    email = extras.getString("email");
    name = extras.getString("name");
    password = extras.getString("password");
    gender = extras.getString("gender");
    age = extras.getString("age");

    TextView infoText = ((TextView) findViewById(IdRes.txtAccountSetupTermsInfo));
    String infoString = listenApp.getLanguageString("account_setup_terms_info");

    // String.replace throws on a null URL, and the exception is swallowed here. For example, if
    // the terms URL is found but the privacy URL is null, the terms placeholder is replaced and
    // the privacy placeholder stays in the text.
    try
    {
      termsUrl = listenApp.getTermsUrl();
      String privacyUrl = listenApp.getPrivacyUrl();
      infoString = infoString.replace("#TERMS_URL#", termsUrl);
      infoString = infoString.replace("#PRIVACY_URL#", privacyUrl);
    }
    catch (Exception ignored) { }

    // Html.fromHtml turns anchor tags into URLSpans, and LinkMovementMethod is what makes spans in
    // the TextView respond to taps.
    infoText.setText(Html.fromHtml(infoString));
    infoText.setMovementMethod(LinkMovementMethod.getInstance());

    CharSequence text = infoText.getText();
    // Swaps each URLSpan for a ClickableUrlSpan so that tapping a link opens BrowserActivity
    // rather than the default URL handling.
    if (text instanceof Spannable)
    {
      int end = text.length();
      Spannable sp = (Spannable) infoText.getText();
      URLSpan[] spans = sp.getSpans(0, end, URLSpan.class);
      SpannableStringBuilder ssb = new SpannableStringBuilder(text);

      // clearSpans removes every span from the copy, including any bold or other formatting, so
      // only the link ranges get a span back; positions are read from sp because the copy no
      // longer holds them.
      ssb.clearSpans();
      for (URLSpan span : spans)
      {
        int start = sp.getSpanStart(span);
        // The first value of end only sets the range for getSpans; here it is reused for each
        // link's own end.
        end = sp.getSpanEnd(span);
        ClickableUrlSpan clickableUrlSpan = new ClickableUrlSpan(span.getURL());
        ssb.setSpan(clickableUrlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      infoText.setText(ssb);
    }

    final TextView headingText = ((TextView) findViewById(IdRes.txtHeadingTitle));
    headingText.setText(listenApp.getLanguageString("account_setup_terms_header"));

    final CheckBox agreeCheckbox = ((CheckBox) findViewById(IdRes.chkAgree));
    agreeCheckbox.setText(listenApp.getLanguageString("account_setup_terms_agree_button"));

    final Button createAccountButton = ((Button) findViewById(IdRes.btnCreateAccount));
    createAccountButton.setText(listenApp.getLanguageString("account_setup_terms_register_button"));
    createAccountButton.setTextColor(listenApp.getAppColor());

    linkAlexa = getIntent().getBooleanExtra("linkAlexa", false);
  }

  @Override
  public void tintProgressBars()
  {
    Logger.d("tint()");
  }

  /**
   * The button's enabled state is set by onCheckboxClicked; when it is not enabled, a warning
   * toast is shown and nothing is sent.
   */
  public void onCreateAccountButtonListener(View view)
  {
    if (view.isEnabled())
    {
      // With a null password, no dialog is shown and no request is made.
      if (null != password)
      {
        loadingDialog = new LoadingDialog();
        loadingDialog.show(getSupportFragmentManager(), "LoadingDialog");

        FormBody.Builder fb = new FormBody.Builder()
          .add("fullname", name)
          .add("email", email)
          .add("gender", gender)
          .add("age", age)
          .add("password", password)
          .add("appid", ListenUrls.getAppId());

        String url = ListenUrls.getRegisterUrl();
        FormBody reqBody = fb.build();

        // The same stop, configure and start sequence is used for all three feeds; stopping first
        // ends any earlier run of this feed before it is pointed at the register URL and form
        // body.
        registerFeed.stopFeed();
        registerFeed.addObserver(activity);
        registerFeed.setUpdateInterval(-1);
        registerFeed.setMaxLoadErrors(0);
        registerFeed.setUrl(url);
        registerFeed.setPostData(reqBody);
        registerFeed.startFeed();
      }
    }
    else
    {
      Toast.makeText(activity, listenApp.getLanguageString("account_setup_terms_warning"), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    // Only initFeed is detached here, because registerFeed and settingsFeed drop their observers
    // inside update.
    listenApp.initFeed.deleteObserver(activity);
  }

  @Override
  public void update(Observable observable, Object data)
  {
    super.update(observable, data);

    if (observable == registerFeed) // REGISTER
    {
      Logger.d("REG observable == registerFeed");
      // Stopping and removing all observers before handling the result keeps a further
      // notification from this feed from reaching this method again.
      registerFeed.stopFeed();
      registerFeed.deleteObservers();
      if (registerFeed.error) // REG FAILED
      {
        // Posted to the UI thread because a Toast and a dialog dismissal must run there.
        activity.runOnUiThread(new Runnable()
        {
          public void run()
          {
            Toast.makeText(activity, registerFeed.toastMessage, Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
          }
        });
      }
      else // REG SUCCESS
      {
        // Store the registered user id in the settings
        app.settings.set("userIdv9", registerFeed.getUserId());
        // The id is saved first and then read back from settings for analytics and the RevenueCat
        // login.
        app.settings.save();
        Analytics.getInstance().setFirebaseAnalyticsUserId(app.settings.getString("userIdv9"));

        // Make config up to date with server side
        RevenueCatManager.getInstance().login(app.settings.getString("userIdv9"), listenApp.initFeed.getBrandCode());
        // The settings save URL is built from the new user id, and this activity observes
        // settingsFeed for the next stage.
        String settingsUrl = ListenUrls.getSettingsSaveUrl(registerFeed.getUserId(), true, true, true);
        Logger.d("REG settingsUrl: " + settingsUrl);
        settingsFeed.setUrl(settingsUrl);
        settingsFeed.setUpdateInterval(-1);
        settingsFeed.setMaxLoadErrors(0);
        settingsFeed.addObserver(this);
        settingsFeed.startFeed();
      }
    }
    else if (observable == settingsFeed) // SETTINGS
    {
      settingsFeed.deleteObserver(this);

      // Update init feed
      String initUrl = ListenUrls.getInitUrl(app.currentLocation, registerFeed.getUserId());
      Logger.d("REG startInitFeed()");
      // listenApp.initFeed is shared across the app, so restarting it here with the new user id
      // replaces whatever it last loaded.
      listenApp.initFeed.stopFeed();
      listenApp.initFeed.addObserver(activity);
      listenApp.initFeed.setUpdateInterval(-1);
      listenApp.initFeed.setMaxLoadErrors(0);
      listenApp.initFeed.setUrl(initUrl);
      listenApp.initFeed.startFeed();
    }
    else if (observable == listenApp.initFeed) // LOGIN FEED COMPLETE
    {
      Logger.d("REG observable == listenApp.initFeed");
      Analytics.getInstance().sendEvent("login", "registered", null, 0L);
      // This is the last stage of the chain; after it, control passes to the hidden web view load.
      listenApp.initFeed.deleteObserver(this);
      loadHiddenWebView2();
    }
  }

  @Override
  public void onHiddenWebViewLoaded()
  {
    Logger.d("AUTH onHiddenWebViewLoaded()");
    // The success screen is started first, so the Alexa linking intent, when it is requested, is
    // started on top of it.
    Intent successIntent = new Intent(activity, SuccessActivity.class);
    successIntent.putExtra("successInfo", listenApp.getLanguageString("success_account_created_info"));
    startActivity(successIntent);

    if (linkAlexa) {
      Intent alexaLinkIntent = AlexaHelper.getInstance().getAlexaAppToAppIntent(this);
      startActivity(alexaLinkIntent);
    }

    // Refresh the stream URL
    try
    {
      // Any exception in this block is swallowed and leaves the stream as it was.
      boolean hq = StationManager.getInstance().isHq();
      Logger.d("HQ/LQ: HQ: " + hq);

      if ((listenApp.currentStation != null))
      {
        // Replaces the current station with the root station of the same name from the refreshed
        // init feed.
        StationManager.getInstance().setCurrentStation(listenApp.initFeed.getRootStationByName(listenApp.currentStation.getRootAttribute("name")));
        // A playing stream is stopped and started again around initStream; a stream that is not
        // playing is only re-initialised and is not started.
        if (listenApp.isPlaying())
        {
          stopStreaming();
          listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
          startStreaming();
        }
        else
        {
          listenApp.initStream(listenApp.currentStation.getRootAttribute("name"), listenApp.currentStation.getDescription(), listenApp.currentStation.getHqUrl(), listenApp.currentStation.getLqUrl(), hq, true);
        }
      }
    }
    catch (Exception ignored) { }
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
  }

  public void onBackButtonListener(View v)
  {
    finish();
  }

  /**
   * The checked state directly drives the create button's enabled state, which
   * onCreateAccountButtonListener tests.
   */
  public void onCheckboxClicked(View view)
  {
    CheckBox cb = (CheckBox) view;
    Button nb = (Button) findViewById(IdRes.btnCreateAccount);
    if (cb.isChecked())
    {
      nb.setEnabled(true);
    }
    else
    {
      nb.setEnabled(false);
    }
  }

  /**
   * An inner class, so it reads the activity's termsUrl and listenApp and starts the browser
   * through the activity.
   */
  public class ClickableUrlSpan extends ClickableSpan
  {
    public String url;

    public ClickableUrlSpan(String url)
    {
      this.url = url;
    }

    @Override
    public void onClick(View widget)
    {
      Intent browserIntent = new Intent(activity, BrowserActivity.class);
      browserIntent.putExtra("url", url);
      browserIntent.putExtra("showControls", false);
      // Any URL other than termsUrl, including the privacy URL, gets the privacy title; if
      // termsUrl is null, every link gets the privacy title.
      if (url.equals(termsUrl))
      {
        browserIntent.putExtra("title", listenApp.getLanguageString("settings_account_terms"));
      }
      else
      {
        browserIntent.putExtra("title", listenApp.getLanguageString("settings_account_privacy"));
      }
      browserIntent.putExtra("appTint", true);
      startActivity(browserIntent);
    }
  }

  @Override
  public void onCancel(DialogFragment dialog)
  {
    // Cancelling the loading dialog stops the shared init feed and closes the dialog.
    listenApp.initFeed.stopFeed();
    loadingDialog.dismiss();
  }
}
