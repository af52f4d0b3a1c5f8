package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.AudiblesFeed;
import com.bratebex.listen.model.NowPlayingPageManager;
import com.bratebex.listen.model.ShowItem;

import java.util.Observable;

import app.adapters.NowPlayingAdapter;
import app.api.Analytics;
import app.api.ImageLoader;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.res.IdRes;
import app.res.R;

/**
 * The player screen opened from the play bar: what plays now, its play/stop button, and the latest
 * episodes of the playing show. "View all" hands the show back to the main screen (request code
 * NOW_PLAYING_ACTIVITY_ID) with the page to open.
 */
public class NowPlayingActivity extends PlayerActivity {

    public final AudiblesFeed audiblesFeed = new AudiblesFeed();
    public final NowPlayingPageManager pageManager = new NowPlayingPageManager();
    public NowPlayingAdapter adapter;
    public AudibleOnDemandItem onDemandItem;
    public ShowItem show;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        // Returning here leaves the bare layout: no title, adapter, list or feed is set up, and
        // adapter stays null.
        if (app == null || !app.frameworkInitialised) {
            return;
        }
        setTitle(listenApp.getLanguageString("access_now_playing_page"));
        Analytics.getInstance().sendPageView("/nowplaying/");
        findViewById(IdRes.root).setBackgroundColor(listenApp.getCurrentStationColor());

        adapter = new NowPlayingAdapter(pageManager.getItems());
        adapter.setStationColor(listenApp.getCurrentStationColor());
        adapter.setViewAllButtonListener(view -> openShow());
        adapter.setAudibleButtonListener(view -> openShow());
        adapter.setSignInButtonListener(view -> startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_ACTIVITY_ID));
        RecyclerView recyclerView = findViewById(IdRes.recItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Episodes are listed only for on-demand playback, from the playing episode's show.
        if (listenApp.playlist.size() != 0) {
            // Assumes every playlist entry is an AudibleOnDemandItem and that playlistIdx is a
            // valid index.
            onDemandItem = (AudibleOnDemandItem) listenApp.playlist.get(listenApp.playlistIdx);
            show = listenApp.showsFeed.getShowItemByName(onDemandItem.getShow());
        }
        // show stays null when nothing is queued or the show name is not found, and then no
        // episode feed is started.
        if (show != null) {
            audiblesFeed.setShow(show);
            // The observer is added before startFeed so that the first load reaches update.
            audiblesFeed.addObserver(this);
            audiblesFeed.setUpdateInterval(-1);
            audiblesFeed.setMaxLoadErrors(0);
            audiblesFeed.setUrl(ListenUrls.getAudiblesUrl(show));
            audiblesFeed.startFeed();
        }
        updateNowPlaying();
    }

    @Override
    public void updateNowPlaying() {
        // On-demand playback wins over the live station. With neither, the texts and image are
        // left unchanged.
        super.updateNowPlaying();
        if (listenApp == null) {
            return;
        }
        TextView track = findViewById(R.id.txtNowPlayingTrack);
        TextView artist = findViewById(R.id.txtNowPlayingArtist);
        String imageUrl;
        if (onDemandItem != null) {
            track.setText(onDemandItem.title);
            artist.setText(show != null ? show.title : onDemandItem.getShow());
            imageUrl = onDemandItem.imageUrl;
        } else if (listenApp.currentStation != null) {
            track.setText(listenApp.currentStation.getDescription());
            artist.setText(listenApp.currentStation.getRootAttribute("name"));
            imageUrl = listenApp.currentStation.getHeroUrl();
        } else {
            return;
        }
        ImageLoader.with(activity).load(imageUrl).into((ImageView) findViewById(IdRes.imgNowPlaying));
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable == audiblesFeed) {
            // Items change and adapter is notified in one UI-thread step, so the list never
            // differs from what the RecyclerView was told.
            runOnUiThread(() -> {
                // No station code is passed when nothing on demand is playing.
                pageManager.updateItems(audiblesFeed, onDemandItem != null ? onDemandItem.stationCode : null);
                adapter.notifyDataSetChanged();
            });
            return;
        }
        // Other observables keep the PlayerActivity handling.
        super.update(observable, data);
    }

    /** Back to the main screen on the playing show's page. */
    public void openShow() {
        Intent data = new Intent();
        data.putExtra("page", MainActivity.SHOWS_PAGE);
        if (show != null) {
            // Without a matched show, only the page is sent back.
            data.putExtra("show", show.title);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    public void onCloseButtonListener(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Detaching first stops late results from updating a destroyed screen.
        audiblesFeed.deleteObserver(this);
        audiblesFeed.stopFeed();
        super.onDestroy();
    }
}
