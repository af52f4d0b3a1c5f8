/*
 * Shows a full-screen advert that arrives as a parcelable in the intent, either as an image with
 * optional audio or as a video. The activity closes only when both timerExpired and adPlaybackDone
 * are true. onCreate starts the media and posts the display timer. The timer task, the audio
 * player's completion and error listeners and the return from the link viewer each call
 * finishIfReady, which checks both flags. Audio arrives asynchronously: the activity observes
 * app.aimAdverts, and update receives a cached file path and plays it through the MediaPlayer
 * built by createMediaPlayer.
 */
package com.renvolia.framework.controller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import res.Anim;
import res.Id;
import res.Layout;

import app.util.SdkHelpers;

import app.media.Logger;

import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.AimAdvert;

import video.VideoCompletionListener;
import video.VideoErrorListener;
import video.VideoPreparedListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

public class AimAdvertActivity extends AimFragmentActivity {
    public MainApplication app = MainApplication.getInstance();
    public String linkUrl = null;
    public String advertId = null;
    /**
     * Set by the timer task or by stopAdvertTimer2; it is one of the two conditions that
     * finishIfReady requires.
     */
    public boolean timerExpired = false;
    /**
     * Starts true, so an advert without audio closes as soon as the timer expires; the audio
     * player's onPrepared sets it false until the audio completes or fails.
     */
    public boolean adPlaybackDone = true;
    /**
     * Held so that onDestroy can release a player that is still running; the completion listener
     * releases the player itself and clears this field.
     */
    public MediaPlayer mediaPlayer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(Anim.fade_in_short, Anim.fade_out_short);
        super.onCreate(savedInstanceState);
        setContentView(Layout.activity_advert);
        Bundle extras = getIntent().getExtras();
        // Without an "ad" extra nothing is shown and no timer is posted, so finishIfReady is never
        // reached from this path.
        if (extras != null && extras.containsKey("ad")) {
            AimAdvert ad = extras.getParcelable("ad");
            // The image is checked first, so an advert that has both an image and a video shows
            // only the image.
            if (ad.hasImage()) {
                Logger.d("displayImage(" + ad.getImageUrl() + ")");
                ImageView imgAd = findViewById(Id.imgAd);
                imgAd.setVisibility(View.VISIBLE);
                (new ImageDownloadTask(((ImageView) findViewById(Id.imgAd)))).execute(new String[]{ad.getImageUrl()});

                if (ad.hasAudio()) {
                    Logger.d("requestAudio(" + ad.getAudioUrl() + ")");
                    // Subscribing before calling requestAudio means update is already registered
                    // when the cached path is published.
                    app.aimAdverts.addObserver(this);
                    app.aimAdverts.requestAudio(ad.getAudioUrl());
                }
            } else if (ad.hasVideo()) {
                Logger.d("playVideo(" + ad.getVideoUrl() + ")");
                VideoView videoView = findViewById(Id.vidBackground);
                if (videoView != null && ad.hasVideo()) {
                    findViewById(Id.lytVideoBackground).setVisibility(View.VISIBLE);
                    videoView.setVideoURI(Uri.parse(ad.getVideoUrl()));
                    // Get the metrics of the screen
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    videoView.setOnErrorListener(new VideoErrorListener(this));
                    videoView.setOnPreparedListener(new VideoPreparedListener(this));
                    videoView.setOnCompletionListener(new VideoCompletionListener(this));

                    videoView.start();
                }
            }
            // The display time is in seconds and defaults to 30 when the advert has none; for
            // example "10" posts the timer 10 000 ms out. A negative value posts no timer, so
            // timerExpired is then set only by stopAdvertTimer2, on a link click or when the audio
            // completes. A non-numeric string makes Integer.valueOf throw.
            long delay = 30;
            if (ad.getDisplayTime() != null) {
                delay = Integer.valueOf(ad.getDisplayTime());
            }
            Logger.d("setAdvertTimer(" + delay + ")");
            // Clears any earlier post of the same task so that only one timer is pending.
            handler.removeCallbacks(advertTimerTask);
            if (delay >= 0) {
                handler.postDelayed(advertTimerTask, delay * 1000);
            }

            linkUrl = ad.getLinkUrl();
            advertId = ad.getId();
            app.analytics.sendAnalyticsAdvertAppear(advertId);
        }
    }

    /**
     * Marks the timer as expired and cancels the pending task, so the next finishIfReady depends
     * only on adPlaybackDone.
     */
    public void stopAdvertTimer2() {
        Logger.d("stopAdvertTimer()");
        timerExpired = true;
        handler.removeCallbacks(advertTimerTask);
    }

    public Runnable advertTimerTask = new Runnable() {
        public void run() {
            Logger.d("onAdvertTimerTask()");
            timerExpired = true;
            finishIfReady(AimAdvertActivity.this);
        }
    };

    /**
     * Each event that can satisfy one of the two conditions calls this method, so whichever event
     * arrives last closes the activity with the fade transition.
     */
    public static void finishIfReady(AimAdvertActivity c) {
        if (c.adPlaybackDone && c.timerExpired) {
            c.overridePendingTransition(Anim.fade_in_short, Anim.fade_out_short);
            c.finish();
        }
    }

    public final MediaPlayer createMediaPlayer() {
        Logger.d("createMediaPlayer ()");
        MediaPlayer mp = new MediaPlayer();
        // Returning false from onError makes MediaPlayer also invoke the completion listener,
        // which releases the player and stops the timer.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("onError [" + what + "] with extra [" + extra + "]");
                adPlaybackDone = true;
                finishIfReady(AimAdvertActivity.this);
                return false;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.d("onInfo [" + what + "] with extra [" + extra + "]");
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                Logger.d("onBufferingUpdate (" + percent + "%)");
            }
        });
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.d("onPrepared ()");
                // From here playback holds the activity open even if the timer fires first; the
                // timer task then only sets timerExpired and waits for completion.
                adPlaybackDone = false;
                mp.start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Logger.d("onCompletion ()");
                adPlaybackDone = true;
                // A released player cannot be used again, so the field is cleared to stop
                // onDestroy from releasing it a second time.
                mp.reset();
                mp.release();
                mediaPlayer = null;
                // Stopping the timer sets timerExpired, so the activity closes when the audio ends
                // even if the display time has not elapsed; for example, 10 s of audio with a 30 s
                // display time closes after about 10 s.
                stopAdvertTimer2();
                finishIfReady(AimAdvertActivity.this);
            }
        });
        return mp;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1236 is the request code used when opening the advert link. The link click already
            // set timerExpired, so on return the activity closes only if adPlaybackDone is also
            // true.
            case 1236:
                if (adPlaybackDone && timerExpired) {
                    overridePendingTransition(Anim.fade_in_short, Anim.fade_out_short);
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }

    /**
     * A link click ends the display timer, logs the click with the current station id (or "-1"
     * when no station is set), then opens the link for result 1236.
     */
    public void onLinkButtonClickListener(View view) {
        Logger.d("onLinkButtonClickListener ()");
        stopAdvertTimer2();

        if (app.currentStation != null) {
            app.analytics.sendAnalyticsAdvertClick(advertId, app.currentStation.getValue("id"));
        } else {
            app.analytics.sendAnalyticsAdvertClick(advertId, "-1");
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
        startActivityForResult(browserIntent, 1236);
    }

    @Override
    public void update(Observable observable, Object arg) {
        // the observers activity must implement this to get result
        if (observable == app.aimAdverts) {
            Logger.d("observable == app.aimAdverts");
            // Unsubscribes on the first notification from app.aimAdverts, so only one audio result
            // is handled for each advert.
            app.aimAdverts.deleteObserver(this);
            // Only a String argument is treated as the cached audio path; any other type is
            // logged, no audio plays and adPlaybackDone stays true.
            if (arg.getClass() == String.class) {
                String cachedFilePath = (String) arg;
                Logger.d("Audio path: " + cachedFilePath);
                try {
                    Logger.d("playAudio(" + cachedFilePath + ")");
                    mediaPlayer = createMediaPlayer();
                    mediaPlayer.setDataSource(cachedFilePath);
                    // Preparation is asynchronous; onPrepared in createMediaPlayer starts
                    // playback.
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    // If setDataSource or preparation throws here, onPrepared never runs, so
                    // adPlaybackDone stays true and the timer alone decides when the activity
                    // closes.
                    e.printStackTrace();
                }
            } else {
                Logger.e("Failed to get audio path from cached file...");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key, including back, so the advert cannot be dismissed with keys; it
        // closes only through finishIfReady or the link result.
        return true;
    }

    /**
     * Downloads one image URL on a background thread and sets the decoded bitmap on the given view
     * on the UI thread.
     */
    public class ImageDownloadTask extends AsyncTask {
        public ImageView imageView;

        public ImageDownloadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String url = ((String[]) params)[0];
            // Stays null if opening or decoding fails, and the view is then given a null bitmap.
            Bitmap bitmap = null;
            try {
                /* Open a new URL and get the InputStream to load data from it. */
                InputStream is = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(is);

            } catch (Exception e) {
                SdkHelpers.logErrorWithTrace(e, new StringBuilder("Error: "));
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            imageView.setImageBitmap(bitmap);
        }
    }
}
