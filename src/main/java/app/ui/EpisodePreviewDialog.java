/*
 * Shows a bottom sheet previewing one on-demand episode (image, title, duration, description,
 * expiry and listen progress) with play, premium, listen-later and share controls. The caller sets
 * the episode, optionally the show, and the play click listener before the sheet is shown.
 * onCreateView fills the static content only when an episode is set, then updateButtons2 binds
 * every control from current app state. While resumed, the dialog is registered for audio events
 * from both the app and AimChromecast, and each on-demand event re-runs updateButtons2 on the UI
 * thread. Play and premium taps go to the caller's listener, which finds the episode in the view
 * tag.
 */
package app.ui;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.Analytics;
import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.media.Logger;
import app.playback.AudioEventListener;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;
import app.res.Styles;
import app.widget.ExpandedBottomSheetFragment;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ShowItem;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.player.AudioEvent;

public class EpisodePreviewDialog extends ExpandedBottomSheetFragment implements AudioEventListener {

    /**
     * Passed as the style argument of setStyle in onCreate; the look of the sheet comes from the
     * theme passed with it.
     */
    public static final int DEFAULT_STYLE = 0;

    /**
     * Taken from the application singleton in the constructor and used for strings, colours, user
     * state and playback queries throughout.
     */
    public ListenMainApplication app = null;

    /**
     * Puts nothing in an arguments Bundle, so episode, show and play listener must be supplied
     * through the setters before show is called.
     */
    public static EpisodePreviewDialog newInstance() {
        return new EpisodePreviewDialog();
    }

    public View rootView;
    /**
     * Supplied by the host through setOnPlayClickListener and attached to both the play and the
     * premium image on each updateButtons2 run. A null value leaves both images without a handler.
     */
    public View.OnClickListener playClickListener;

    public ShowItem show = null;
    /**
     * All view binding depends on this field: with it null, onCreateView returns the bare layout,
     * and audio events are ignored.
     */
    public AudibleOnDemandItem episode = null;

    public EpisodePreviewDialog() {
        app = ListenMainApplication.getInstance();
    }

    public void setShow(ShowItem show) {
        this.show = show;
    }

    /**
     * Converts the general item with toAudibleOnDemandItem, so both overloads leave the same field
     * type behind.
     */
    public void setEpisode(AudibleItem episode) {
        this.episode = episode.toAudibleOnDemandItem();
    }

    public void setEpisode(AudibleOnDemandItem episode) {
        this.episode = episode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DEFAULT_STYLE, Styles.CustomBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself; updateButtons2 later looks up all its controls through this field.
        rootView = inflater.inflate(LayoutRes.fragment_episode_preview, container, false);
        if (episode != null) {

            // The page view is only reported when a show is known, since it needs the show's
            // analytics type and id.
            if (show != null) {
                // analytics
                Analytics.getInstance().sendPageView(show.getAnalyticsType(), show.id, episode.id);
            }

            ImageView imgEpisode = (ImageView) rootView.findViewById(IdRes.imgEpisode);
            // Image precedence: the episode's own URL is centre-cropped with 16 px rounded
            // corners; otherwise the show's image is loaded with no transform; with neither, the
            // ImageView keeps whatever the layout gives it.
            if (episode.imageUrl != null) {
                // episode has its own image URL
                ImageLoader.with(app).load(episode.imageUrl)
                        .transform(
                                new MultiTransformation<>(
                                        new CenterCrop(),
                                        new RoundedCorners(16)
                                )
                        )
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imgEpisode);
            } else {
                // otherwise display the image for the show
                if (show != null) {
                    String showImageUrl = show.getImageUrl();
                    if (showImageUrl != null) {
                        ImageLoader.with(app).load(showImageUrl)
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(imgEpisode);
                    }
                }
            }

            TextView txtEpisodeTitle = (TextView) rootView.findViewById(IdRes.txtEpisodeTitle);
            txtEpisodeTitle.setText(episode.title);

            TextView txtEpisodeInfo = (TextView) rootView.findViewById(IdRes.txtEpisodeInfo);
            // Sets the initial duration text. updateButtons2 also hands this view to
            // OnDemandProgressBinder on every refresh.
            txtEpisodeInfo.setText(episode.getDurationHoursMins());

            TextView txtShowNotesTitle = (TextView) rootView.findViewById(IdRes.txtShowNotesTitle);
            TextView txtEpisodeDescription = (TextView) rootView.findViewById(IdRes.txtEpisodeDescription);
            txtEpisodeDescription.setText(episode.description);

            TextView txtEpisodeExpiry = (TextView) rootView.findViewById(IdRes.txtEpisodeExpiry);
            // The expiry line is shown only when expiry info exists. For example, a value of "3
            // days" produces the localised prefix, a space, then "3 days".
            if (episode.getExpiryInfo() != null) {
                txtEpisodeExpiry.setVisibility(View.VISIBLE);
                txtEpisodeExpiry.setText(app.getLanguageString("episode_preview_expires_in") + " " + episode.getExpiryInfo());
            } else {
                txtEpisodeExpiry.setVisibility(View.GONE);
            }

            txtShowNotesTitle.setText(app.getLanguageString("episode_preview_episode_description"));

            ProgressBar prgListen = (ProgressBar) rootView.findViewById(IdRes.prgListen);
            // Tints the listen-progress bar with the app accent colour so it matches the tinted
            // play background below.
            prgListen.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));


            ImageView viePlayBackground = (ImageView) rootView.findViewById(IdRes.viePlayBackground);
            // SRC_ATOP paints the app colour only over the drawable's opaque pixels, so the
            // background keeps its shape and changes colour.
            viePlayBackground.getDrawable().setColorFilter(app.getAppColor(), PorterDuff.Mode.SRC_ATOP);

            // Runs after the static content because it binds the controls whose state changes with
            // playback, premium status and bookmarks.
            updateButtons2();

        }

        return rootView;
    }


    /**
     * Can be re-run at any time and is idempotent. Each call looks up the views again, resets tags
     * and listeners, and derives every state from app and BookmarkManager. It requires rootView
     * and episode to be non-null; both callers guarantee the episode check.
     */
    public final void updateButtons2() {
        Logger.d("AUD updateButtons()");
        ImageView imgPlay = (ImageView) rootView.findViewById(IdRes.imgPlay);
        ImageView imgPremium = (ImageView) rootView.findViewById(IdRes.imgPremium);
        // The episode rides in the view tag so the shared play listener can tell which item was
        // tapped without referring back to this dialog.
        imgPlay.setTag(episode);
        imgPlay.setOnClickListener(playClickListener);
        imgPremium.setTag(episode);
        imgPremium.setOnClickListener(playClickListener);
        // The premium badge appears only when the episode is premium-only and the user is not
        // premium. Because it shares the play listener, the host decides what a tap does.
        if (episode.isPremiumOnly && !app.isUserPremium()) {
            imgPremium.setVisibility(View.VISIBLE);
        } else {
            imgPremium.setVisibility(View.GONE);
        }
        // The icon and accessibility text follow whether the app reports this episode as playing.
        // In the text, #TITLE# is replaced by the episode title.
        if (app.isAudiblePlaying(episode)) {
            imgPlay.setImageResource(DrawableRes.pause_small);
            imgPlay.setContentDescription(app.getLanguageString("access_audibles_pause_button").replace("#TITLE#", episode.title));
        } else {
            imgPlay.setImageResource(DrawableRes.play_small);
            imgPlay.setContentDescription(app.getLanguageString("access_audibles_play_button").replace("#TITLE#", episode.title));
        }
        ProgressBar prgListen = (ProgressBar) rootView.findViewById(IdRes.prgListen);
        TextView txtEpisodeInfo = (TextView) rootView.findViewById(IdRes.txtEpisodeInfo);
        OnDemandProgressBinder.setOnDemandProgress(txtEpisodeInfo, prgListen, episode);
        // listen later button
        LinearLayout btnListenLater = (LinearLayout) rootView.findViewById(IdRes.btnListenLater);
        ImageView imgListenLater = (ImageView) rootView.findViewById(IdRes.imgListenLater);
        // Undoes the state a listen-later tap leaves behind, where the icon is hidden and the
        // progress bar shown, so each refresh restores the plain icon.
        imgListenLater.setVisibility(View.VISIBLE);
        TextView txtListenLater = (TextView) rootView.findViewById(IdRes.txtListenLater);
        ProgressBar prgListenLaterProgress = (ProgressBar) rootView.findViewById(IdRes.prgListenLaterProgress);
        prgListenLaterProgress.setVisibility(View.GONE);
        // The listen-later button is only wired when login is enabled; otherwise it is hidden.
        if (app.isLoginEnabled()) {
            btnListenLater.setOnClickListener(onListenLaterButtonListener);
            // Bookmark state picks the icon, label and accessibility text. Haptic feedback is
            // disabled in the bookmarked state, matching the click handler, which vibrates only
            // when adding.
            if (BookmarkManager.getInstance().containsBookmarkAudible(episode.id)) {
                imgListenLater.setImageResource(DrawableRes.bookmarked);
                btnListenLater.setHapticFeedbackEnabled(false);
                btnListenLater.setContentDescription(app.getLanguageString("access_episode_preview_remove_from_to_later_button", "access_suffix_button"));
                txtListenLater.setText(app.getLanguageString("episode_preview_bookmarked"));
            } else {
                imgListenLater.setImageResource(DrawableRes.bookmark);
                btnListenLater.setHapticFeedbackEnabled(true);
                btnListenLater.setContentDescription(app.getLanguageString("access_episode_preview_add_to_later_button", "access_suffix_button"));
                txtListenLater.setText(app.getLanguageString("episode_preview_bookmark"));
            }
        } else {
            btnListenLater.setVisibility(View.GONE);
        }

        // share button
        LinearLayout btnShare = (LinearLayout) rootView.findViewById(IdRes.btnShare);
        ImageView imgShare = (ImageView) rootView.findViewById(IdRes.imgShare);
        TextView txtShare = (TextView) rootView.findViewById(IdRes.txtShare);
        // The share button needs no episode-dependent state here; the click handler reads the
        // episode when tapped.
        btnShare.setOnClickListener(onShareButtonListener);
        btnShare.setContentDescription(app.getLanguageString("access_episode_preview_share_button", "access_suffix_button"));
        txtShare.setText(app.getLanguageString("episode_preview_share"));
    }

    /**
     * Toggles the episode's listen-later bookmark. Expired episodes ignore the tap. A logged-in
     * user adds or removes the bookmark, and the icon is swapped for a short progress animation. A
     * logged-out user is sent to LoginActivity instead.
     */
    public View.OnClickListener onListenLaterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!episode.isExpired()) {
                // analytics
                Analytics.getInstance().sendEvent(episode.getCategory(), "later", episode.getAnalyticsId(), 0L);
                // add or remove listen later
                if (app.isUserLoggedIn()) {
                    // The current bookmark state decides the direction: an existing bookmark is
                    // deleted, otherwise one is added with haptic feedback and the host's "added"
                    // animation.
                    if (BookmarkManager.getInstance().containsBookmarkAudible(episode.id)) {
                        Logger.d("AUD deleteBookmarkAudible(" + episode.id + ")");
                        BookmarkManager.getInstance().deleteBookmarkAudible(episode.id);
                    } else {
                        Logger.d("AUD addBookmarkAudible(" + episode + ")");
                        // add to listen later haptic feedback
                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                        // Starting the animation requires the host activity to be a MainActivity,
                        // because getActivity is cast to it; any other host throws
                        // ClassCastException.
                        BookmarkManager.getInstance().addBookmarkAudible(episode);
                        // start the listen later anim
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).startLaterAddedAnim();
                        }
                    }
                    // Both states end the same way: the icon is hidden and the progress bar shown,
                    // and updateButtons2 turns them back on its next run.
                    ImageView imgListenLater = (ImageView) rootView.findViewById(IdRes.imgListenLater);
                    ProgressBar prgListenLaterProgress = (ProgressBar) rootView.findViewById(IdRes.prgListenLaterProgress);
                    imgListenLater.setVisibility(View.GONE);
                    prgListenLaterProgress.setVisibility(View.VISIBLE);
                    prgListenLaterProgress.setMax(100);
                    prgListenLaterProgress.setProgress(0);
                    // Animates the bar from 0 to 100 linearly over 500 ms with no delay. Each
                    // frame goes to a ProgressUpdateListener built with this dialog and the bar.
                    ValueAnimator prgListenLaterProgressAnim = ValueAnimator.ofInt(0, 100);
                    prgListenLaterProgressAnim.setInterpolator(new LinearInterpolator());
                    prgListenLaterProgressAnim.setStartDelay(0);
                    prgListenLaterProgressAnim.setDuration(500);
                    prgListenLaterProgressAnim.addUpdateListener(new ProgressUpdateListener(EpisodePreviewDialog.this, prgListenLaterProgress));
                    prgListenLaterProgressAnim.start();
                } else {
                    // Opens login with the fromSettings extra and request code 1234, the same
                    // values SubscriptionsFragment uses for its login button.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("fromSettings", true);
                    startActivityForResult(intent, 1234);
                }
            }
        }
    };


    /**
     * Builds share text from a localised template chosen by episode type, then fills the shared
     * placeholders. With a null episode, both the text and the link stay null and are still passed
     * to app.share.
     */
    public View.OnClickListener onShareButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Analytics.getInstance().sendEvent("drawer", "share", null, 0L);
            // Fills #APP# in the subject template with the app_name string resource.
            String dialogTitle = app.getLanguageString("share_subject").replace("#APP#", getString(StringResources.app_name));
            String shareText = null, smartLink = null;
            // Type choice: "podcast_episode" fills #TITLE#; "boxset_episode" fills #TITLE# and
            // #BOX_SET#; any other type uses a handle template when a handle exists, or a
            // no-handle template otherwise.
            if (episode != null) {
                // podcast episode
                if (episode.type.equals("podcast_episode")) {
                    shareText = app.getLanguageString("share_podcast_episode").replace("#TITLE#", episode.title);
                } else if (episode.type.equals("boxset_episode")) {
                    shareText = app.getLanguageString("share_box_set_episode").replace("#TITLE#", episode.title).replace("#BOX_SET#", episode.show);
                } else {
                    // Listen Again
                    if (episode.handle != null) {
                        shareText = app.getLanguageString("share_listen_again_show").replace("#HANDLE#", episode.handle);
                    } else {
                        shareText = app.getLanguageString("share_listen_again_show_no_handle");
                    }
                }
                // Applied after the branch so every template gets #SHOW# and #SHUTTLE_LINK#. For
                // example, a podcast template becomes its title-filled text with the show name and
                // smart link substituted in.
                shareText = shareText.replace("#SHOW#", episode.show).replace("#SHUTTLE_LINK#", episode.smartLink);
                smartLink = episode.smartLink;
            }
            app.share(getActivity(), dialogTitle, shareText, smartLink);
        }
    };

    @Override
    public void onPause() {
        // Mirrors onResume so audio events only reach this dialog while it is resumed. Without
        // this, events would keep arriving after the sheet leaves the screen.
        super.onPause();
        if (app != null) {
            app.removeAudioEventListener(this);
            // remove Chromecast audio updates
            AimChromecast.getInstance().removeAudioEventListener(this);
        }
    }

    @Override
    public void onResume() {
        // Registers before super.onResume; together with the removal in onPause this keeps the
        // registration paired with the resumed state.
        if (app != null) {
            app.addAudioEventListener(this);
            // add Chromecast audio updates
            AimChromecast.getInstance().addAudioEventListener(this);
        }
        super.onResume();
    }

    @Override
    public void audioEventReceived(AudioEvent event) {
        // Only on-demand events refresh the buttons, and only while the dialog is attached to an
        // activity and has an episode. UI work is posted to the UI thread because events may
        // arrive on other threads.
        if (event.type == AudioEvent.AudioType.ON_DEMAND && getActivity() != null && episode != null) {
            // Every listed state goes to the same refresh, because each one can change the play
            // icon or the listen progress; any other state is ignored.
            switch (event.state) {
                case IDLE:
                case STOPPED:
                case PAUSED:
                case BUFFERING:
                case PLAYING:
                case PROGRESS:
                case ERROR:
                    // getActivity was checked non-null in the guard above. Posting to the UI
                    // thread lets updateButtons2 touch views whatever thread delivered the event.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateButtons2();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * updateButtons2 reads this field on every run, so a listener set after the view exists takes
     * effect at the next refresh.
     */
    public void setOnPlayClickListener(View.OnClickListener playClickListener) {
        this.playClickListener = playClickListener;
    }
}
