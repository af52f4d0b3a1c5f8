/*
 * Turns a list of PageItem rows of mixed kinds (title, show image, description, sign-in and
 * load-more buttons, season tabs, dividers and playable audibles) into RecyclerView rows.
 * getItemViewType uses each item's PageItemType integer, onCreateViewHolder inflates a matching
 * layout and holder for it, and onBindViewHolder casts the holder back and fills it from the item.
 * Click listeners are stored in fields through setters and attached at bind time, often with a tag
 * (the show or the on-demand form of the audible) that the shared listener reads. Audible rows
 * also refresh their play state and progress once a second, but only between
 * onViewAttachedToWindow and onViewDetachedFromWindow.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.media.Logger;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

/**
 * The Page Item Adapter
 */
public class PageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Divider View Holder
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Divider View Holder
         * @param view the view
         */
        public DividerViewHolder(View view) {
            // Divider rows carry no data; both DIVIDER and LARGE_DIVIDER fall to the default
            // branch of onBindViewHolder, so this holder only wraps the inflated view.
            super(view);
        }

    } // end of DividerViewHolder class

    /**
     * Title View Holder
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Used by both TITLE and TITLE_NO_PADDING rows, which differ only in the layout inflated
         * for them.
         */
        public TextView titleText;

        /**
         * Title View Holder
         * @param view the view
         */
        public TitleViewHolder(View view) {
            super(view);
            titleText = view.findViewById(IdRes.txtTitle);
        }

    } // end of TitleViewHolder class

    /**
     * Image View Holder
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * showImage gets artwork only for URLs starting with "http", and premiumIcon is shown or
         * hidden from the show's premium-only flag on each bind.
         */
        public ImageView showImage, premiumIcon;

        /**
         * Image View Holder
         * @param view the view
         */
        public ImageViewHolder(View view) {
            super(view);
            showImage = view.findViewById(IdRes.imgShow);
            premiumIcon = view.findViewById(IdRes.imgPremium);
        }

    } // end of ImageViewHolder class

    /**
     * Description View Holder
     */
    public static class DescriptionViewHolder extends RecyclerView.ViewHolder {

        /**
         * The layout holds both a subscribe and a subscribed button; binding shows exactly one of
         * them, or hides subscriptionLayout entirely when login is disabled.
         */
        public FrameLayout shareButton;
        public FrameLayout subscriptionLayout;
        public RelativeLayout subscribeButton;
        public RelativeLayout subscribedButton;
        public TextView subscribeText;
        public TextView subscribedText;
        public TextView descriptionText;

        /**
         * Description View Holder
         * @param view the view
         */
        public DescriptionViewHolder(View view) {
            super(view);
            shareButton = view.findViewById(IdRes.btnShare);
            subscriptionLayout = view.findViewById(IdRes.lytSubscription);
            subscribeButton = view.findViewById(IdRes.btnSubscribe);
            subscribedButton = view.findViewById(IdRes.btnSubscribed);
            subscribeText = view.findViewById(IdRes.txtSubscribe);
            subscribedText = view.findViewById(IdRes.txtSubscribed);
            descriptionText = view.findViewById(IdRes.txtShowDescription);
        }

    } // end of DescriptionViewHolder class

    /**
     * Button View Holder
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        /**
         * The row's root view itself, cast in the constructor, so its background color can be set
         * on bind.
         */
        public CardView card;
        public FrameLayout buttonLayout;
        public TextView buttonText;

        /**
         * Button View Holder
         * @param view the view
         */
        public ButtonViewHolder(View view) {
            super(view);
            // The inflated root must be a CardView or this cast throws ClassCastException; the
            // sign-in and load-more layouts both go through this holder.
            card = (CardView) view;
            buttonText = view.findViewById(IdRes.txtTitle);
            buttonLayout = view.findViewById(IdRes.lytButton);
        }

    } // end of ButtonViewHolder class

    /**
     * Seasons Tab View Holder
     */
    public static class SeasonsTabViewHolder extends RecyclerView.ViewHolder {

        /**
         * On each bind of the seasons tab this recycler gets a new horizontal layout manager and a
         * new SeasonAdapter.
         */
        public RecyclerView seasonsRecycler;

        /**
         * Seasons Tab View Holder
         * @param view the view
         */
        public SeasonsTabViewHolder(View view) {
            super(view);
            seasonsRecycler = view.findViewById(IdRes.recSeasons);
        }

    } // end of SeasonsTabViewHolder class

    /**
     * Audible View Holder
     */
    public static class AudibleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Non-null only between startProgressTimer and stopProgressTimer; updateProgress checks
         * it, so it changes no views outside that window.
         */
        public ListenMainApplication app = null;
        /**
         * Set on every bind, so the timer always refreshes the item currently shown in this
         * recycled row.
         */
        public AudibleItem audible = null;

        public ImageView audibleImage;
        public View playBackground;
        public ImageView playButton;
        public ImageView premiumIcon;
        public TextView titleText;
        public TextView infoText;
        public ProgressBar progressBar;
        public FrameLayout buttonLayout;

        /**
         * Created in startProgressTimer and dropped in stopProgressTimer, so it exists only while
         * the row is attached.
         */
        public Handler handler = null;

        /**
         * One Runnable instance per holder is posted each time, which lets removeCallbacks in
         * stopProgressTimer cancel every pending post of it at once.
         */
        public Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        };

        /**
         * Audible View Holder
         * @param view the view
         */
        public AudibleViewHolder(View view) {
            super(view);

            // The row_generic_audible layout must have a RelativeLayout root for this cast to
            // succeed.
            RelativeLayout audibleItem = (RelativeLayout) view;

            audibleImage = audibleItem.findViewById(IdRes.imgAudible);

            playBackground = audibleItem.findViewById(IdRes.imgPlayBackground);
            playButton = audibleItem.findViewById(IdRes.imgPlay);
            premiumIcon = audibleItem.findViewById(IdRes.imgPremium);

            titleText = audibleItem.findViewById(IdRes.txtTitle);
            TextView showText = audibleItem.findViewById(IdRes.txtShow);
            infoText = audibleItem.findViewById(IdRes.txtInfo);

            progressBar = audibleItem.findViewById(IdRes.prgListen);

            buttonLayout = audibleItem.findViewById(IdRes.lytButton);
        }

        /**
         * Set Audible
         * @param audible the audible item
         */
        public void setAudible(AudibleItem audible) {
            this.audible = audible;
        }

        /**
         * Start Progress Timer
         */
        public void startProgressTimer() {
            // Caching the application here is what makes updateProgress's null check pass while
            // attached.
            app = ListenMainApplication.getInstance();
            // A Handler built without a Looper uses the calling thread's looper; it is called from
            // onViewAttachedToWindow, so updates run on the thread that draws the views.
            handler = new Handler();
            handler.postDelayed(progressUpdater, 1000L);

            // The tint is reapplied on every attach, so the bar uses the app color current at that
            // moment.
            progressBar.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));

            // Refreshes at once rather than waiting for the first one-second tick.
            updateProgress();
        }

        /**
         * Stop Progress Timer
         */
        public void stopProgressTimer() {
            // Clearing app makes any update that still runs skip all view changes.
            app = null;

            // Cancels the pending progressUpdater posts, ending the once-a-second loop.
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }

        /**
         * UpdateProgress
         */
        public final void updateProgress() {
            // Both the app and a bound item are needed; before the first bind nothing is changed,
            // but the loop is still rescheduled below.
            if (app != null && audible != null) {
                // Same premium rule as in onBindViewHolder: a non-premium user on a premium-only
                // item sees the premium icon instead of play, so bind and timer never disagree.
                if (!app.isUserPremium() && audible.isPremiumOnly) {
                    playButton.setVisibility(View.GONE);
                    playBackground.setVisibility(View.GONE);
                    premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                    playBackground.setVisibility(View.VISIBLE);
                    premiumIcon.setVisibility(View.GONE);

                    // The icon follows live playback, so starting or pausing elsewhere shows up
                    // here within about a second.
                    if (app.isAudiblePlaying(audible)) {
                        playButton.setImageResource(DrawableRes.pause_small);
                    } else {
                        playButton.setImageResource(DrawableRes.play_small);
                    }
                }

                // Text and bar are derived from the item's on-demand form each tick, so listening
                // progress moves while the row is visible.
                OnDemandProgressBinder.setOnDemandProgress(infoText, progressBar, audible.toAudibleOnDemandItem());
            }

            // Rescheduling itself keeps the refresh repeating every 1000 ms until
            // stopProgressTimer removes it.
            handler.postDelayed(progressUpdater, 1000L);
        }

    } // end of AudibleViewHolder class

    /**
     * Both are replaced on every bind of a SEASONS_TAB row and hold the most recently bound pair.
     */
    public SeasonAdapter seasonsAdapter;
    public LinearLayoutManager layoutManager;

    /**
     * Read only when a seasons tab binds; setCurrentSeason does not rebind rows, so the new season
     * shows at the next bind.
     */
    public int currentSeason = 0;
    /**
     * Episode numbers are prefixed only when this is true and the episode number is above zero.
     */
    public boolean showEpisodeNumbers = false;

    /**
     * Held by reference as passed to the constructor; the adapter reads it directly for count,
     * type and binding.
     */
    public ArrayList<PageItem> items = null;

    public ListenMainApplication app;

    /**
     * Each listener field is read when a row binds, so a setter called later reaches only rows
     * bound after it.
     */
    public View.OnClickListener seasonButtonListener;
    public View.OnClickListener signInButtonListener;
    public View.OnClickListener loadMoreButtonListener;
    public View.OnClickListener shareButtonListener;
    public View.OnClickListener subscriptionButtonListener;
    public View.OnClickListener optionsButtonListener;
    public View.OnClickListener audibleButtonListener;
    public View.OnClickListener playButtonListener;

    /**
     * Page Item Adapter
     */
    public PageItemAdapter(ArrayList<PageItem> items) {
        // items must be non-null, since getItemCount calls size() on it.
        this.items = items;
        app = ListenMainApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's integer value becomes the RecyclerView view type and is compared against each
        // type's value in onCreateViewHolder.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);

        switch (item.type) {
            case TITLE:
            case TITLE_NO_PADDING:
                TitleViewHolder titleHolder = (TitleViewHolder) holder;
                String title = item.title;
                // title must be non-null; surrounding whitespace is trimmed, e.g. "  Latest  "
                // shows as "Latest".
                titleHolder.titleText.setText(title.trim());
                break;
            case IMAGE:
                ImageViewHolder imageHolder = ((PageItemAdapter.ImageViewHolder) holder);
                // The load is skipped for a null URL or one not starting with "http".
                if (item.show.getImageUrl() != null && item.show.getImageUrl().startsWith("http")) {
                    ImageLoader.with(app).load(item.show.getImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(imageHolder.showImage);
                }
                imageHolder.premiumIcon.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);
                imageHolder.showImage.setContentDescription(item.show.title);
                break;
            case DESCRIPTION:
                DescriptionViewHolder descriptionHolder = ((PageItemAdapter.DescriptionViewHolder) holder);

                // The same share listener is used for every description row; the spoken label
                // joins the share string with the button suffix string.
                descriptionHolder.shareButton.setOnClickListener(shareButtonListener);
                String contentDescription = app.getLanguageString("access_share", "access_suffix_button");
                descriptionHolder.shareButton.setContentDescription(contentDescription);

                // Subscription controls exist only when login is enabled.
                if (app.isLoginEnabled()) {
                    descriptionHolder.subscriptionLayout.setVisibility(View.VISIBLE);
                    descriptionHolder.subscribeText.setText(app.getLanguageString("show_subscribe"));
                    descriptionHolder.subscribedText.setText(app.getLanguageString("show_subscribed"));
                    // The show is put in the visible button's tag so the single
                    // subscriptionButtonListener can tell which show to subscribe or unsubscribe.
                    if (SubscriptionsManager.getInstance().hasSubscription(item.show)) {
                        descriptionHolder.subscribedButton.setOnClickListener(subscriptionButtonListener);
                        descriptionHolder.subscribedButton.setVisibility(View.VISIBLE);
                        descriptionHolder.subscribedButton.setTag(item.show);
                        contentDescription = app.getLanguageString("access_unsubscribe_button", "access_suffix_button");
                        descriptionHolder.subscribedButton.setContentDescription(contentDescription);
                        descriptionHolder.subscribeButton.setVisibility(View.GONE);
                    } else {
                        descriptionHolder.subscribeButton.setOnClickListener(subscriptionButtonListener);
                        descriptionHolder.subscribeButton.setVisibility(View.VISIBLE);
                        descriptionHolder.subscribeButton.setTag(item.show);
                        // SRC_IN paints the app color over the background drawable's own shape, so
                        // the button takes the app color.
                        descriptionHolder.subscribeButton.getBackground().setColorFilter(app.getAppColor(), PorterDuff.Mode.SRC_IN);
                        contentDescription = app.getLanguageString("access_subscribe_button", "access_suffix_button");
                        descriptionHolder.subscribeButton.setContentDescription(contentDescription);
                        descriptionHolder.subscribedButton.setVisibility(View.GONE);
                    }
                } else {
                    descriptionHolder.subscriptionLayout.setVisibility(View.GONE);
                }

                descriptionHolder.descriptionText.setText(item.show.getDescription());
                break;
            case SIGN_IN_BUTTON:
                // Sign-in and load-more rows share this holder and differ only in the listener;
                // the listener goes on the text view, not the card.
                ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
                title = item.title;
                buttonHolder.card.setCardBackgroundColor(app.getAppBackgroundColor());
                buttonHolder.buttonText.setText(title.trim());
                buttonHolder.buttonText.setOnClickListener(signInButtonListener);
                break;
            case LOAD_MORE_BUTTON:
                buttonHolder = (ButtonViewHolder) holder;
                title = item.title;
                buttonHolder.card.setCardBackgroundColor(app.getAppBackgroundColor());
                buttonHolder.buttonText.setText(title.trim());
                buttonHolder.buttonText.setOnClickListener(loadMoreButtonListener);
                break;
            case SEASONS_TAB:
                SeasonsTabViewHolder seasonsHolder = (SeasonsTabViewHolder) holder;
                Logger.d("AUD setSeasonsTab()");
                seasonsHolder.seasonsRecycler.setHasFixedSize(false);
                seasonsHolder.seasonsRecycler.setNestedScrollingEnabled(false);
                // A new horizontal LinearLayoutManager is built on each bind and stored in the
                // adapter field.
                layoutManager = new LinearLayoutManager(app);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                seasonsHolder.seasonsRecycler.setLayoutManager(layoutManager);
                // The season list comes from the item, and the current season is applied before
                // the adapter is set on the recycler.
                seasonsAdapter = new SeasonAdapter(item.seasonNumbers, seasonButtonListener);
                seasonsAdapter.setCurrentSeason(currentSeason);
                seasonsHolder.seasonsRecycler.setAdapter(seasonsAdapter);
                break;
            case AUDIBLE:
                AudibleViewHolder audibleHolder = ((PageItemAdapter.AudibleViewHolder) holder);
                // Storing the item first lets the per-second refresh update this row's item after
                // recycling.
                audibleHolder.setAudible(item.audible);
                audibleHolder.audibleImage.setVisibility(View.GONE);
                // Example: episode number 7 with title " Intro " shows "7. Intro"; with numbering
                // off or number 0 it shows "Intro".
                if (showEpisodeNumbers && item.audible.podcastEpisode.podcastEpisodeNumber > 0) {
                    audibleHolder.titleText.setText(item.audible.podcastEpisode.podcastEpisodeNumber + ". " + item.audible.title.trim());
                } else {
                    audibleHolder.titleText.setText(item.audible.title.trim());
                }
                // Play button and premium icon share playButtonListener, which gets the on-demand
                // item from the view tag.
                audibleHolder.playButton.setTag(item.audible.toAudibleOnDemandItem());
                audibleHolder.playButton.setOnClickListener(playButtonListener);

                Logger.d("STATE " + item.audible.title + ": " + app.isAudiblePlaying(item.audible));

                // The play, background and premium visibility is set here at bind so the row is
                // right before the first timer tick.
                if (!app.isUserPremium() && item.audible.isPremiumOnly) {
                    audibleHolder.playButton.setVisibility(View.GONE);
                    audibleHolder.playBackground.setVisibility(View.GONE);
                    audibleHolder.premiumIcon.setVisibility(View.VISIBLE);
                } else {
                    audibleHolder.playButton.setVisibility(View.VISIBLE);
                    audibleHolder.playBackground.setVisibility(View.VISIBLE);
                    audibleHolder.premiumIcon.setVisibility(View.GONE);

                    if (app.isAudiblePlaying(item.audible)) {
                        audibleHolder.playButton.setImageResource(DrawableRes.pause_small);
                    } else {
                        audibleHolder.playButton.setImageResource(DrawableRes.play_small);
                    }
                }

                // The premium icon is tagged and wired like the play button, so a tap on it still
                // reaches playButtonListener with the item.
                audibleHolder.premiumIcon.setTag(item.audible.toAudibleOnDemandItem());
                audibleHolder.premiumIcon.setOnClickListener(playButtonListener);

                OnDemandProgressBinder.setOnDemandProgress(audibleHolder.infoText, audibleHolder.progressBar, item.audible.toAudibleOnDemandItem());

                // Taps on the rest of the row go to audibleButtonListener, which reads the same
                // kind of tag.
                audibleHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleHolder.buttonLayout.setTag(item.audible.toAudibleOnDemandItem());
                contentDescription = app.getLanguageString("access_audibles_audible_button", "access_suffix_button");
                // "#TITLE#" in the localized string is replaced by the item's title, e.g. "Open
                // #TITLE#" becomes "Open Intro".
                contentDescription = contentDescription.replace("#TITLE#", item.audible.title);
                audibleHolder.buttonLayout.setContentDescription(contentDescription);
                // Play or pause wording is chosen from playback state at bind time; updateProgress
                // changes the icons but not these descriptions.
                if (app.isAudiblePlaying(item.audible)) {
                    contentDescription = app.getLanguageString("access_audibles_pause_button");
                    contentDescription = contentDescription.replace("#TITLE#", item.audible.title);
                    audibleHolder.playButton.setContentDescription(contentDescription);
                    audibleHolder.premiumIcon.setContentDescription(contentDescription);
                } else {
                    contentDescription = app.getLanguageString("access_audibles_play_button");
                    contentDescription = contentDescription.replace("#TITLE#", item.audible.title);
                    audibleHolder.playButton.setContentDescription(contentDescription);
                    audibleHolder.premiumIcon.setContentDescription(contentDescription);
                }
                break;
            // Divider types and any type without a case need no binding.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch pairs one PageItemType value with its layout and holder; TITLE and
        // TITLE_NO_PADDING share TitleViewHolder, DIVIDER and LARGE_DIVIDER share
        // DividerViewHolder, and both button types share ButtonViewHolder.
        if (viewType == PageItemType.IMAGE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == PageItemType.DESCRIPTION.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_description, parent, false);
            return new DescriptionViewHolder(view);
        } else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_sign_in, parent, false);
            return new ButtonViewHolder(view);
        } else if (viewType == PageItemType.SEASONS_TAB.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_season_tab, parent, false);
            return new SeasonsTabViewHolder(view);
        } else if (viewType == PageItemType.AUDIBLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_generic_audible, parent, false);
            return new AudibleViewHolder(view);
        } else if (viewType == PageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == PageItemType.TITLE_NO_PADDING.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_title_no_padding, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == PageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_padding_16dp, parent, false);
            return new DividerViewHolder(view);
        } else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_divider, parent, false);
            return new DividerViewHolder(view);
        } else if (viewType == PageItemType.LOAD_MORE_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_load_more, parent, false);
            return new ButtonViewHolder(view);
        }
        // A view type matching none of the branches reaches this null return.
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Starting on attach means only rows in the window keep refreshing.
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Must pair with the attach call, since stopProgressTimer uses the handler that
        // startProgressTimer created.
        if (holder instanceof AudibleViewHolder) {
            ((AudibleViewHolder) holder).stopProgressTimer();
        }
    }

    /**
     * Set Audible Button Listener
     * @param audibleButtonListener the button listener
     */
    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        // Like the other setters, affects rows bound after the call only.
        this.audibleButtonListener = audibleButtonListener;
    }

    /**
     * Set Current Season
     * @param currentSeason the season
     */
    public void setCurrentSeason(int currentSeason) {
        // Takes effect the next time the seasons tab row is bound.
        this.currentSeason = currentSeason;
    }

    /**
     * Set Load More Button Listener
     * @param loadMoreButtonListener the button listener
     */
    public void setLoadMoreButtonListener(View.OnClickListener loadMoreButtonListener) {
        this.loadMoreButtonListener = loadMoreButtonListener;
    }

    /**
     * Set Options Button Listener
     * @param optionsButtonListener the button listener
     */
    public void setOptionsButtonListener(View.OnClickListener optionsButtonListener) {
        this.optionsButtonListener = optionsButtonListener;
    }

    /**
     * Set Play Button Listener
     * @param playButtonListener the button listener
     */
    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    /**
     * Set Season Button Listener
     * @param seasonButtonListener the button listener
     */
    public void setSeasonButtonListener(View.OnClickListener seasonButtonListener) {
        this.seasonButtonListener = seasonButtonListener;
    }

    /**
     * Set Share Button Listener
     * @param shareButtonListener the button listener
     */
    public void setShareButtonListener(View.OnClickListener shareButtonListener) {
        this.shareButtonListener = shareButtonListener;
    }

    /**
     * Set Show Episode Numbers
     * @param showEpisodeNumbers true to show numbers, false otherwise
     */
    public void setShowEpisodeNumbers(boolean showEpisodeNumbers) {
        // Read when audible rows bind; rows already shown keep their titles until rebound.
        this.showEpisodeNumbers = showEpisodeNumbers;
    }

    /**
     * Set Sign In Button Listener
     * @param signInButtonListener the button listener
     */
    public void setSignInButtonListener(View.OnClickListener signInButtonListener) {
        this.signInButtonListener = signInButtonListener;
    }

    /**
     * Set Subscription Button Listener
     * @param subscriptionButtonListener the button listener
     */
    public void setSubscriptionButtonListener(View.OnClickListener subscriptionButtonListener) {
        this.subscriptionButtonListener = subscriptionButtonListener;
    }

} // end of PageItemAdapter class
