/*
 * Builds a per-station options sheet: it looks up the station named by the launching intent's
 * "stationId" extra, fills in the logo, the name and one labelled row per action, and hides the
 * playlist, message and schedule rows (with their dividers) when the station lacks the data each
 * needs. Each row's click handler logs an analytics event, starts its target (browser, mail
 * chooser, share, sleep timer or car mode) and closes the sheet the same way. The handlers that
 * read the currentStation field set in onCreate return early, or skip their launch, when it is
 * null.
 */
package com.bratebex.listen.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratebex.listen.model.StationListItem;

import app.api.Analytics;
import app.api.ImageLoader;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

@SuppressWarnings("deprecation")
public class StationMoreActivity extends PlayerActivity {

    /**
     * Set once in onCreate from the station feeds; it stays null if the framework was not ready or
     * the id matched no station.
     */
    public StationListItem currentStation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Logger.d("onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_station_more);
        // When the framework is not initialised, the layout stays on screen with its default text
        // and currentStation stays null.
        if ((app != null) && app.frameworkInitialised) {
            setTitle(listenApp.getLanguageString("access_more_station_page"));
            try {
                // A failure to lock the orientation is swallowed so the rest of the setup still
                // runs.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (final Exception e) {
            }
            final Intent intent = getIntent();
            final String stationId = intent.getStringExtra("stationId");
            // The full station feed is searched first and the app's own feed only as a fallback;
            // an id found in neither leaves currentStation null, and the screen finishes below.
            currentStation = listenApp.allStationsFeed.getStationListItem(stationId);
            if (currentStation == null)
                currentStation = listenApp.appStationsFeed.getStationListItem(stationId);
            if (currentStation != null) {
                final ImageView imgLogo = (ImageView) findViewById(IdRes.imgLogo);
                try {
                    // Loads the listen-bar logo cropped to a circle with a cross-fade; if starting
                    // the load throws, the image is cleared instead.
                    ImageLoader.with(activity).load(currentStation.stationListenBarLogo).transform(new CircleCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(imgLogo);
                } catch (final Exception e) {
                    imgLogo.setImageBitmap(null);
                }
                final TextView txtStation = (TextView) findViewById(IdRes.txtStation);
                txtStation.setText(currentStation.getName());
                if ((currentStation.stationPlaylistUrl == null) || (!currentStation.stationPlaylistUrl.startsWith("http"))) {
                    findViewById(IdRes.lytPlaylist).setVisibility(View.GONE);
                    findViewById(IdRes.lytPlaylistDivider).setVisibility(View.GONE);
                } else {
                    final TextView txtPlaylist = (TextView) findViewById(IdRes.txtPlaylist);
                    // The #STATION# token is replaced by the station name; the content description
                    // uses the same text with the "access_suffix_button" key for screen readers.
                    txtPlaylist.setText(listenApp.getLanguageString("more_playlist").replace("#STATION#", currentStation.getName()));
                    txtPlaylist.setContentDescription(listenApp.getLanguageString("more_playlist", "access_suffix_button").replace("#STATION#", currentStation.getName()));
                }
                // An email address that is null or empty hides the message row and its divider.
                if ((currentStation.stationStudioEmail == null) || currentStation.stationStudioEmail.isEmpty()) {
                    findViewById(IdRes.lytMessage).setVisibility(View.GONE);
                    findViewById(IdRes.lytMessageDivider).setVisibility(View.GONE);
                } else {
                    final TextView txtMessage = (TextView) findViewById(IdRes.txtMessage);
                    txtMessage.setText(listenApp.getLanguageString("more_message").replace("#STATION#", currentStation.getName()));
                    txtMessage.setContentDescription(listenApp.getLanguageString("more_message", "access_suffix_button").replace("#STATION#", currentStation.getName()));
                }
                // hasSchedule is an int flag: only the value 1 shows the schedule row, and 0 or
                // any other value hides it.
                if (currentStation.hasSchedule == 1) {
                    final TextView txtSchedule = (TextView) findViewById(IdRes.txtSchedule);
                    txtSchedule.setText(listenApp.getLanguageString("more_schedule").replace("#STATION#", currentStation.getName()));
                    txtSchedule.setContentDescription(listenApp.getLanguageString("more_schedule", "access_suffix_button").replace("#STATION#", currentStation.getName()));
                } else {
                    findViewById(IdRes.lytSchedule).setVisibility(View.GONE);
                    findViewById(IdRes.lytScheduleDivider).setVisibility(View.GONE);
                }
                ((TextView) findViewById(IdRes.txtCarMode)).setText(listenApp.getLanguageString("more_car_mode"));
                final TextView txtSleepTimer = (TextView) findViewById(IdRes.txtSleepTimer);
                txtSleepTimer.setText(listenApp.getLanguageString("more_sleep_timer"));
                txtSleepTimer.setContentDescription(listenApp.getLanguageString("more_sleep_timer", "access_suffix_button"));
                final TextView txtShare = (TextView) findViewById(IdRes.txtShare);
                txtShare.setText(listenApp.getLanguageString("more_share"));
                txtShare.setContentDescription(listenApp.getLanguageString("more_share", "access_suffix_button"));
                ((ImageView) findViewById(IdRes.btnClose)).setContentDescription(listenApp.getLanguageString("access_misc_close_button"));
            } else
                finish();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back hides the content, finishes and suppresses the exit animation, then still passes
        // the key to the superclass and returns its result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(IdRes.root).setVisibility(View.GONE);
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onMessageButtonListener(final View view) {
        if (currentStation == null) return;
        // The station code is the event label, which is why a null station stops the handler
        // first.
        Analytics.getInstance().sendEvent("station list", "message studio", currentStation.stationCode, 0L);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("message/rfc822");
        // A null studio address is replaced by a fixed address so EXTRA_EMAIL never holds a null
        // entry; the "message/rfc822" type marks the intent as an email message.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{(currentStation.stationStudioEmail == null ? "studio@station.example" : currentStation.stationStudioEmail)});
        try {
            startActivity(Intent.createChooser(intent, "Send Mail"));
        } catch (final ActivityNotFoundException ex) {
            // When no app can handle the chooser, a toast reports it; either way the sheet closes
            // afterwards.
            Toast.makeText(activity, listenApp.getLanguageString("no_email_app_text"), Toast.LENGTH_SHORT).show();
        }
        // Hiding the root before finish, with zero enter and exit animations, makes the sheet
        // vanish at once instead of animating out; every action handler closes this way.
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onPlaylistButtonListener(final View view) {
        try {
            // Everything runs inside one try: if anything throws, for example Color.parseColor on
            // a brand colour such as "blue1", the remaining steps, including closing the sheet,
            // are skipped silently.
            Analytics.getInstance().sendEvent("station list", "playlist", null, 0L);
            // The browser opens only when the app, the station and the playlist URL all exist; the
            // sheet closes even when it does not.
            if ((listenApp != null) && (currentStation != null) && (currentStation.stationPlaylistUrl != null)) {
                final Intent intent = new Intent(activity, BrowserActivity.class);
                intent.putExtra("url", currentStation.stationPlaylistUrl);
                intent.putExtra("showControls", false);
                intent.putExtra("title", currentStation.getName() + " " + listenApp.getLanguageString("settings_playlist_title"));
                // Color.parseColor takes forms such as "#RRGGBB", so "#FF0000" gives an opaque red
                // browser header.
                intent.putExtra("headerColor", Color.parseColor(currentStation.stationBrandColour));
                startActivity(intent);
            }
            findViewById(IdRes.root).setVisibility(View.GONE);
            finish();
            overridePendingTransition(0, 0);
        } catch (final Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onScheduleButtonListener(final View view) {
        if (currentStation == null) return;
        // Unlike the playlist listener, there is no try block here, so a bad brand colour throws
        // out of the listener; a missing station does nothing.
        Analytics.getInstance().sendEvent("station list", "playlist", null, 0L);
        final Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", currentStation.stationScheduleURL);
        intent.putExtra("showControls", false);
        // The title reuses the more_schedule label with #STATION# replaced, so it matches the row
        // text that was tapped.
        intent.putExtra("title", listenApp.getLanguageString("more_schedule").replace("#STATION#", currentStation.getName()));
        intent.putExtra("headerColor", Color.parseColor(currentStation.stationBrandColour));
        startActivity(intent);
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onShareButtonListener(final View view) {
        if (currentStation == null) return;
        // The subject's #APP# token becomes the app's own name from the string resources.
        final String subject = listenApp.getLanguageString("share_subject").replace("#APP#", getString(StringResources.app_name));
        Analytics.getInstance().sendEvent("drawer", "share", currentStation.stationCode, 0L);
        Logger.d("SHA currentStation: " + currentStation);
        String message;
        // With a current show, #SHOW# in share_station is filled with it; otherwise the show-free
        // template is used.
        if(currentStation.hasShow()) {
            message = listenApp.getLanguageString("share_station").replace("#SHOW#", currentStation.getShow());
        } else {
            message = listenApp.getLanguageString("share_station_no_show");
        }
        final String twitter = currentStation.getStationTwitter();
        if (twitter != null) {
            message = message.replace("#HANDLE#", twitter);
        } else {
            // Without a Twitter handle the "@" is dropped along with the token: "listen on
            // @#HANDLE#" becomes "listen on Radio One" when the station is named Radio One.
            message = message.replace("@#HANDLE#", currentStation.getName());
        }

        // The #SHUTTLE_LINK# token in the message and the separate link argument both use the
        // station's smart link.
        message = message.replace("#SHUTTLE_LINK#", currentStation.getStationSmartLink());

        final String link = currentStation.getStationSmartLink();
        listenApp.share(this, subject, message, link);
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

    public void onSleepTimerButtonListener(final View view) {
        Analytics.getInstance().sendEvent("drawer", "sleep timer", null, 0L);
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
        // finish() only schedules the close, so the sleep timer screen is still started from this
        // activity after it.
        startActivity(new Intent(this, SleepActivity.class));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void tintProgressBars() {
        super.tintProgressBars();
    }

    /**
     * Left empty so the base class's now-playing refresh does nothing on this sheet.
     */
    @Override
    public void updateNowPlaying() {
    }

    public void onCarModeButtonListener(final View view) {
        Analytics.getInstance().sendEvent("drawer", "car mode", null, 0L);
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(activity, CarModeActivity.class));
    }

    /**
     * The close button uses the same closing steps as every other action, with no analytics event.
     */
    public void onCloseButtonListener(View view) {
        findViewById(IdRes.root).setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, 0);
    }

}
