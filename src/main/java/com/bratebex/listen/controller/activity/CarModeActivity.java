/*
 * Runs a full-screen, keep-awake player screen that switches between live-radio mode and on-demand
 * playlist mode, depending on whether listenApp.playlist is empty. onCreate hides the system bars,
 * styles the toolbar and sets the accessibility descriptions. onWindowFocusChanged reapplies the
 * immersive flags, and onDestroy puts back a non-hiding set of flags. Audio events, station-feed
 * updates and the next/previous buttons all lead into updateNowPlaying, which rebuilds the
 * artwork, the text and which controls are visible on the UI thread. They also lead into
 * tintProgressBars, which recolours the screen through updateStationBackground. onResume adds this
 * activity as an observer of listenApp.currentStationFeed and onPause removes it, so feed updates
 * reach update between those two calls.
 */
package com.bratebex.listen.controller.activity;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.api.Analytics;
import app.api.ImageLoader;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.launch.ToolbarLayoutListener;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.ui.HomeFragment2;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.StationManager;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.AudioEvent;

import java.util.Observable;

public class CarModeActivity extends PlayerActivity {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Assigned only in onCreate when the framework is initialised; updateStationBackground calls
     * setBackgroundColor on it outside any try, so it must be set before that method runs.
     */
    public Toolbar toolbar;

    @Override
    public void audioEventReceived(AudioEvent e) {
        super.audioEventReceived(e);
        // Reacts only to ON_DEMAND events in the BUFFERING or NEXT states. The work is posted with
        // runOnUiThread so the views are always touched on the UI thread.
        if (e.type == AudioEvent.AudioType.ON_DEMAND) {
            switch (e.state) {
                case BUFFERING:
                case NEXT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Copies the player's playlist position into listenApp.playlistIdx
                            // before redrawing, because updateStationBackground reads playlistIdx
                            // to pick the colour of the item now playing.
                            listenApp.playlistIdx = app.getOnDemandPlaylistIdx();
                            updateNowPlaying();
                            tintProgressBars();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void tintProgressBars() {
        Logger.d("tint()");
        // Runs the base tinting first, then recolours the toolbar, root and controls so they match
        // the current station or on-demand item.
        super.tintProgressBars();
        updateStationBackground();
    }

    /**
     * Picks a background colour and header logo, starting from the current station's values. In
     * radio mode the colour stays the station's, and the logo comes from currentStation when it is
     * set. In on-demand mode the item at playlistIdx decides: if its stationCode is a station in
     * initFeed, that station's colour and logo are used; otherwise the app background colour is
     * used and the default header logo stays. Example: the playlist has 3 items, playlistIdx is 1,
     * and item 1 has a stationCode missing from initFeed, so the app colour is used with
     * getHeaderLogoUrl().
     */
    public final void updateStationBackground() {
        int stationBackgroundColor;
        String headerLogoImageUrl;
        if (listenApp != null) {
            listenApp.setCurrentStationInfo();
            stationBackgroundColor = listenApp.getCurrentStationBackgroundColor();
            headerLogoImageUrl = listenApp.getHeaderLogoUrl();
            if (listenApp.playlist.size() == 0) {
                if (listenApp.currentStation != null) {
                    headerLogoImageUrl = listenApp.currentStation.getHeaderLogoUrl();
                } else {
                    headerLogoImageUrl = listenApp.getHeaderLogoUrl();
                }
            } else {
                // Every playlist entry is cast to AudibleOnDemandItem, and playlistIdx must be
                // inside the list; an out-of-range index throws here, outside any try.
                AudibleOnDemandItem currentOnDemand = (AudibleOnDemandItem) listenApp.playlist.get(listenApp.playlistIdx);
                if (currentOnDemand.stationCode != null) {
                    if (listenApp.initFeed.containsStation(currentOnDemand.stationCode)) {
                        StationItem station = listenApp.initFeed.getStation(currentOnDemand.stationCode);
                        stationBackgroundColor = listenApp.getStationColor(station.getId());
                        headerLogoImageUrl = listenApp.getStationHeaderLogoUrl(station.getId());
                    } else {
                        stationBackgroundColor = listenApp.getAppBackgroundColor();
                    }
                } else {
                    stationBackgroundColor = listenApp.getAppBackgroundColor();
                }
            }
            // Image-loading failures are swallowed so the colour changes below still happen.
            try {
                ImageLoader.with(activity)
                        .load(headerLogoImageUrl)
                        .transition(withCrossFade())
                        .into((ImageView) findViewById(IdRes.imgStation));
            } catch (Exception e) {

            }
            toolbar.setBackgroundColor(stationBackgroundColor);
            // The root is recoloured before controlsLayout; if the first call throws, the controls
            // keep their old colour and the error is ignored.
            try {
                findViewById(IdRes.root).setBackground(new ColorDrawable(stationBackgroundColor));
                controlsLayout.setBackgroundColor(stationBackgroundColor);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("onCreate()");

        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_car_mode);

        // All setup below runs only when both app objects exist and the framework is initialised;
        // otherwise only the layout is shown and toolbar stays null.
        if (app != null && listenApp != null && listenApp.frameworkInitialised) {
            View decorView = getWindow().getDecorView();
            // Hide the status and navigation bars.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            // Keeps the display awake in car mode; onDestroy clears this flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setTitle(listenApp.getLanguageString("access_car_mode_page"));
            Analytics.getInstance().sendPageView("/carmode/");

            toolbar = (Toolbar) findViewById(IdRes.tlbMain);
            toolbar.addOnLayoutChangeListener(new ToolbarLayoutListener(this));
            toolbar.setBackgroundColor(listenApp.getCurrentStationColor());
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setSubtitle("");
                actionBar.setDisplayHomeAsUpEnabled(true); // show back button

                // Swaps the default up arrow for the close icon. SRC_IN keeps the icon's shape and
                // paints it fully white.
                final Drawable upArrow = getResources().getDrawable(DrawableRes.close_toolbar);
                upArrow.setColorFilter(getResources().getColor(ColorRes.white), PorterDuff.Mode.SRC_IN);
                actionBar.setHomeAsUpIndicator(upArrow);
            }

            // Replaces the inherited play/pause/stop drawable ids with the car-mode variants.
            pauseButtonId = DrawableRes.car_mode_pause;
            stopButtonId = DrawableRes.car_mode_stop;
            playButtonId = DrawableRes.car_mode_play;

            // update talkback descriptions
            if (app.isPlaying()) {
                findViewById(IdRes.btnPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_stop_button"));
                findViewById(IdRes.btnRadioPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_stop_button"));
            } else {
                findViewById(IdRes.btnPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
                findViewById(IdRes.btnRadioPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
            }
            // The podcast button is described as "pause" whenever on-demand audio is playing or
            // paused, and as "play" otherwise.
            if (app.isOnDemandPlaying() || app.isOnDemandPaused()) {
                findViewById(IdRes.btnPodcastPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_pause_button"));
            } else {
                findViewById(IdRes.btnPodcastPlayerPlayStop).setContentDescription(listenApp.getLanguageString("talkback_play_button"));
            }
            findViewById(IdRes.btnVolumeUp).setContentDescription(listenApp.getLanguageString("access_volume_up_button"));
            findViewById(IdRes.btnVolumeDown).setContentDescription(listenApp.getLanguageString("access_volume_down_button"));
            findViewById(IdRes.btnPrevious).setContentDescription(listenApp.getLanguageString("access_now_playing_previous_station_button"));
            findViewById(IdRes.btnNext).setContentDescription(listenApp.getLanguageString("access_now_playing_next_station_button"));

            // If no station has been chosen yet, the first station in initFeed is selected, with
            // false passed as the second argument; an empty stationItems list would throw here.
            if (((MainApplication) app).currentStation == null) {
                changeStation(listenApp.initFeed.stationItems.get(0), false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so repeated calls do not add the same items twice.
        menu.clear();
        getMenuInflater().inflate(MenuRes.car_mode_menu, menu);
        initCastButton(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the hide-navigation, fullscreen and immersive flags but keeps the layout-stable
        // ones, so the system bars show again.
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handled by close(); every other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                close();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * In radio mode it moves StationManager to the next station and redraws this screen, plus the
     * home fragment when one exists. In on-demand mode it only calls nextOnDemand;
     * audioEventReceived redraws when an ON_DEMAND BUFFERING or NEXT event arrives.
     */
    public void onNextButtonListener(View v) {
        if (listenApp.playlist.size() == 0) {
            StationManager.getInstance().next();
            updateNowPlaying();
            tintProgressBars();
            if (HomeFragment2.getInstance() != null) {
                HomeFragment2.getInstance().refresh();
            }
        } else {
            listenApp.nextOnDemand();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                close();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stops feed updates while the screen is not in the foreground; any exception is ignored
        // so super.onPause still runs.
        try {
            if (listenApp != null && listenApp.currentStationFeed != null) {
                listenApp.currentStationFeed.deleteObserver(this);
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /**
     * Mirrors onNextButtonListener: radio mode steps StationManager back, and on-demand mode calls
     * previousOnDemand.
     */
    public void onPreviousButtonListener(View v) {
        if (listenApp.playlist.size() == 0) {
            StationManager.getInstance().previous();
            updateNowPlaying();
            tintProgressBars();
            if (HomeFragment2.getInstance() != null) {
                HomeFragment2.getInstance().refresh();
            }
        } else {
            listenApp.previousOnDemand();
        }
    }

    @Override
    public void onResume() {
        try {
            // Registers for feed updates before refresh(). The inherited activity field is set to
            // this before super.onResume, and the image loads in this class use that field.
            if (listenApp != null && listenApp.currentStationFeed != null) {
                listenApp.currentStationFeed.addObserver(this);
            }
            refresh();
        } catch (Exception e) {

        }
        activity = this;
        super.onResume();
    }

    public void onVolumeDownButtonListener(View v) {
        // Reads the music stream volume fresh on each press, so changes made with the hardware
        // keys are taken into account. It stops at 0, and flags 0 means no system volume panel is
        // shown.
        volumeLevel = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeLevel > 0) {
            --volumeLevel;
            app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
        }
    }

    public void onVolumeUpButtonListener(View v) {
        volumeLevel = app.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Goes up one step and stops at the stream maximum; for example, with a maximum of 15 and
        // a volume of 15, nothing changes.
        if (volumeLevel < app.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            ++volumeLevel;
            app.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are cleared by the system when the user interacts with the screen, so
        // they are reapplied each time the window regains focus.
        if (hasFocus) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Only logs; onResume calls it after registering the observer.
     */
    public void refresh() {
        Logger.d("refresh()");
    }

    @Override
    public void update(Observable o, Object arg) {
        Logger.d("update()");
        super.update(o, arg);
        // Reacts only to the current station feed, and only in radio mode; in on-demand mode the
        // playlist item decides what is shown.
        if (o == listenApp.currentStationFeed) {
            Logger.d("SHA observable == listenApp.currentStationFeed");
            if (listenApp.playlist.size() == 0) {
                updateNowPlaying();
            }
        }
    }

    @Override
    public void updateNowPlaying() {
        Logger.d("NOWP updateNowPlaying()");
        // All view work is posted with runOnUiThread, so this method can be called from any
        // thread.
        runOnUiThread(new Runnable() {
            public void run() {
                ImageView imgNowPlaying = (ImageView) findViewById(IdRes.imgNowPlaying);
                TextView txtNowPlaying = (TextView) findViewById(IdRes.txtNowPlaying);
                ImageButton btnPrevious = (ImageButton) findViewById(IdRes.btnPrevious);
                ImageButton btnNext = (ImageButton) findViewById(IdRes.btnNext);

                if (listenApp.playlist.size() == 0) {
                    // HLS streams get the seekable radio controls and other streams get the plain
                    // ones; the podcast controls are hidden in radio mode.
                    controlsLayout.findViewById(IdRes.lytRadioSeekableControls).setVisibility((StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE));
                    controlsLayout.findViewById(IdRes.lytRadioControls).setVisibility((StationManager.getInstance().isHls() ? View.GONE : View.VISIBLE));
                    controlsLayout.findViewById(IdRes.lytRadioSeekableControls).setVisibility((StationManager.getInstance().isHls() ? View.VISIBLE : View.GONE));
                    controlsLayout.findViewById(IdRes.lytPodcastControls).setVisibility(View.GONE);

                    // Previous and next are shown only when the current station supports stepping
                    // between stations.
                    btnPrevious.setVisibility(listenApp.isCurrentStationNextPreviousSupported() ? View.VISIBLE : View.GONE);
                    btnNext.setVisibility(!listenApp.isCurrentStationNextPreviousSupported() ? View.GONE : View.VISIBLE);

                    Logger.d("NOWP listenApp.isPlaying(): " + listenApp.isPlaying());

                    // The show comes from the station feed, or from the app stations feed when the
                    // current station is an app station.
                    StationListItem showItem = listenApp.currentStationFeed.getStationListItem(listenApp.currentStation.getId());
                    if (listenApp.isCurrentStationAppStation()) {
                        showItem = listenApp.appStationsFeed.getStationListItem(listenApp.currentStation.getId());
                    }

                    // With a now-playing item, its event image is used, or the station hero image
                    // when the event image is null. Without one, the show image and show info are
                    // used, falling back to the hero image and the station name.
                    NowPlayingItem nowPlayingItem = listenApp.getNowPlayingItem();
                    if (nowPlayingItem != null) {
                        String imgUrl = nowPlayingItem.eventImageUrl;
                        try {
                            if (imgUrl != null) {
                                ImageLoader.with(activity)
                                        .load(nowPlayingItem.eventImageUrl)
                                        .transition(withCrossFade())
                                        .into(imgNowPlaying);
                            } else {
                                ImageLoader.with(activity)
                                        .load(listenApp.currentStation.getHeroUrl())
                                        .transition(withCrossFade())
                                        .into(imgNowPlaying);
                            }
                        } catch (Exception e) {

                        }
                        String eventTrack = nowPlayingItem.eventSongTitle;
                        // Track info is shown only when both title and artist are non-empty; for
                        // example, title "Song" with an empty artist shows the station name
                        // instead.
                        if (eventTrack != null && !eventTrack.isEmpty()) {
                            String eventArtist = nowPlayingItem.eventSongArtist;
                            if (eventArtist != null && !eventArtist.isEmpty()) {
                                txtNowPlaying.setText(nowPlayingItem.getTrackInfo(listenApp.getLanguageString("by")));
                            } else {
                                txtNowPlaying.setText(listenApp.currentStation.getName());
                            }
                        } else {
                            txtNowPlaying.setText(listenApp.currentStation.getName());
                        }
                    } else {
                        if (showItem != null) {
                            if (showItem.getShowImageUrl() != null) {
                                try {
                                    ImageLoader.with(activity)
                                            .load(showItem.getShowImageUrl())
                                            .transition(withCrossFade())
                                            .into(imgNowPlaying);
                                } catch (Exception e) {

                                }
                                txtNowPlaying.setText(showItem.getShowInfo());
                            } else {
                                try {
                                    ImageLoader.with(activity)
                                            .load(listenApp.currentStation.getHeroUrl())
                                            .transition(withCrossFade())
                                            .into(imgNowPlaying);
                                } catch (Exception e) {

                                }
                                txtNowPlaying.setText(listenApp.currentStation.getName());
                            }
                        } else {
                            try {
                                ImageLoader.with(CarModeActivity.this)
                                        .load(listenApp.currentStation.getHeroUrl())
                                        .transition(withCrossFade())
                                        .into(imgNowPlaying);
                            } catch (Exception e) {

                            }
                            txtNowPlaying.setText(listenApp.currentStation.getName());
                        }
                    }
                } else {
                    // On-demand mode hides both radio control layouts and shows the podcast
                    // controls.
                    controlsLayout.findViewById(IdRes.lytRadioSeekableControls).setVisibility(View.GONE);
                    controlsLayout.findViewById(IdRes.lytRadioControls).setVisibility(View.GONE);
                    findViewById(IdRes.lytPodcastControls).setVisibility(View.VISIBLE);

                    // Uses the player's index, not listenApp.playlistIdx, to choose the item and
                    // the arrow visibility.
                    int currentPlaylistIdx = listenApp.getOnDemandPlaylistIdx();
                    Logger.d("CAR currentPlaylistIdx: " + currentPlaylistIdx);
                    // Example with 3 items: index 0 hides previous and shows next, index 1 shows
                    // both, and index 2 hides next.
                    btnPrevious.setVisibility(currentPlaylistIdx <= 0 ? View.GONE : View.VISIBLE);
                    btnNext.setVisibility(currentPlaylistIdx >= listenApp.playlist.size() - 1 ? View.GONE : View.VISIBLE);

                    AudibleOnDemandItem currentOnDemand = (AudibleOnDemandItem) listenApp.playlist.get(currentPlaylistIdx);
                    if (currentOnDemand != null) {
                        Logger.d("currentOnDemand.type: " + currentOnDemand.type);
                        String imgUrl = currentOnDemand.imageUrl;
                        try {
                            if (imgUrl != null) {
                                ImageLoader.with(activity)
                                        .load(imgUrl)
                                        .transition(withCrossFade())
                                        .into(imgNowPlaying);
                            } else {
                                // An item without an image falls back to the hero image of the
                                // station named by the "deepLinkDefaultStation" config value; any
                                // error along that lookup is swallowed by the catch.
                                ImageLoader.with(activity)
                                        .load(listenApp.initFeed.getStation(listenApp.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "deepLinkDefaultStation")).getHeroUrl())
                                        .transition(withCrossFade())
                                        .into(imgNowPlaying);
                            }
                        } catch (Exception e) {

                        }
                        txtNowPlaying.setText(currentOnDemand.title);
                        Logger.d("CAR currentOnDemand.title: " + currentOnDemand.title);
                    }
                }

                // Ends every redraw by syncing the play/pause button with the current on-demand
                // state.
                updatePlayerState(listenApp.getCurrentOnDemandState());
            }
        });
    }

}
