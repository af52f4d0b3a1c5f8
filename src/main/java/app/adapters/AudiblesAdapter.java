/*
 * Displays a list of PageItems as audible rows, divider rows and a subscription-filter row, and
 * maps each item's PageItemType value to a view type and layout. PageItemEqualityDiffCallback
 * diffs submitted lists. The host supplies click listeners through the setters. Binding copies the
 * current listener reference into each view and tags the view with its item, so one shared
 * listener can tell which row was tapped. Attach and detach callbacks start and stop each audible
 * row's repeating refresh. The filter row's attach and detach hooks have empty bodies.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.api.PageItemEqualityDiffCallback;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsManager;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.Collections;
import java.util.List;

public class AudiblesAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {
    /**
     * Taken from the application singleton once, when the adapter is constructed, and used for
     * premium checks, playback state, colours and language strings.
     */
    public ListenMainApplication app = ListenMainApplication.getInstance();
    public View.OnClickListener       audibleButtonListener;
    public View.OnClickListener       optionsButtonListener;
    public View.OnClickListener       playButtonListener;
    public View.OnClickListener       subscriptionFilterButtonListener;

    public AudiblesAdapter() {
        super(new PageItemEqualityDiffCallback());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        // The position indexes the list last applied by ListAdapter, so the item matches the view
        // type that getItemViewType reported for the same position.
        final PageItem pageItem = getCurrentList().get(n);
        switch (pageItem.type) {
            case AUDIBLE: {
                final AudibleRowViewHolder audibleRowViewHolder = (AudibleRowViewHolder)holder;
                // Stored so the holder's timer-driven updateProgress can refresh this row without
                // another bind.
                audibleRowViewHolder.setAudible(pageItem.audible);
                // Center-crop runs before the 16-pixel corner rounding, so the corners are cut
                // from the already-cropped square. Glide's into() also replaces any earlier load
                // aimed at this recycled ImageView.
                ImageLoader.with(app).load(pageItem.audible.getImageUrl()).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(audibleRowViewHolder.artwork);
                audibleRowViewHolder.titleText.setText(pageItem.audible.title.trim());
                // The tag carries the converted item so the shared playButtonListener can read
                // which audible was tapped from the clicked view.
                audibleRowViewHolder.playButton.setTag(pageItem.audible.toAudibleOnDemandItem());
                audibleRowViewHolder.playButton.setOnClickListener(playButtonListener);
                // Premium-only audibles for a non-premium user show the premium icon in place of
                // the play controls. Both branches set all three visibilities because holders are
                // recycled, and a row bound earlier could still carry the other state.
                if (!app.isUserPremium() && pageItem.audible.isPremiumOnly) {
                    audibleRowViewHolder.playButton.setVisibility(View.GONE);
                    audibleRowViewHolder.playBackground.setVisibility(View.GONE);
                    audibleRowViewHolder.premiumIcon.setVisibility(View.VISIBLE);
                }
                else {
                    audibleRowViewHolder.playButton.setVisibility(View.VISIBLE);
                    audibleRowViewHolder.playBackground.setVisibility(View.VISIBLE);
                    audibleRowViewHolder.premiumIcon.setVisibility(View.GONE);
                    // The pause icon is chosen when the application reports this audible as
                    // playing; otherwise the play icon is used.
                    if (app.isAudiblePlaying(pageItem.audible)) {
                        audibleRowViewHolder.playButton.setImageResource(DrawableRes.pause_small);
                    }
                    else {
                        audibleRowViewHolder.playButton.setImageResource(DrawableRes.play_small);
                    }
                }
                // The premium icon gets the same tag and listener as the play button, so a tap on
                // it goes through the same handler.
                audibleRowViewHolder.premiumIcon.setTag(pageItem.audible.toAudibleOnDemandItem());
                audibleRowViewHolder.premiumIcon.setOnClickListener(playButtonListener);
                // Fills the info text and progress bar right away, so the row is correct before
                // the first timer tick.
                OnDemandProgressBinder.setOnDemandProgress(audibleRowViewHolder.infoText, audibleRowViewHolder.progressBar, pageItem.audible.toAudibleOnDemandItem());
                audibleRowViewHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleRowViewHolder.buttonLayout.setTag(pageItem.audible.toAudibleOnDemandItem());
                // The language template's #TITLE# placeholder is replaced with the untrimmed
                // title, unlike the trimmed text shown on screen.
                final String replace = app.getLanguageString("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", pageItem.audible.title);
                audibleRowViewHolder.buttonLayout.setContentDescription(replace);
                // The play or pause wording follows the playing state at bind time. updateProgress
                // later changes the icon but does not touch this description.
                final String s = (app.isAudiblePlaying(pageItem.audible) ? app.getLanguageString("access_audibles_pause_button") : app.getLanguageString("access_audibles_play_button")).replace("#TITLE#", pageItem.audible.title);
                audibleRowViewHolder.playButton.setContentDescription(s);
                break;
            }
            // Labels and colours the "all" button, then rebuilds the nested show list on every
            // bind. Subscribed shows are sorted in place by the NEW_ACTIVITY comparator and
            // submitted to the row's ShowFilterAdapter.
            case SUBSCRIPTION_FILTER: {
                final SubscriptionFilterViewHolder subscriptionFilterViewHolder = (SubscriptionFilterViewHolder)holder;
                subscriptionFilterViewHolder.allButton.setText(app.getLanguageString("show_subscriptions_all"));
                subscriptionFilterViewHolder.allButton.setTextColor(app.getAppColor());
                subscriptionFilterViewHolder.allButton.setOnClickListener(subscriptionFilterButtonListener);
                subscriptionFilterViewHolder.allButton.setContentDescription(app.getLanguageString("access_subscriptions_all_button", "access_suffix_button"));
                final SubscriptionsManager instance = SubscriptionsManager.getInstance();
                final List subscribedShows = instance.getSubscribedShows(false);
                Collections.sort(subscribedShows, Sort.NEW_ACTIVITY.getComparator());
                subscriptionFilterViewHolder.showsAdapter.submitList(subscribedShows);
                break;
            }
            // Divider rows and any other type need no data binding.
            default: {
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // The incoming int is the value returned by getItemViewType. Only the three types below
        // produce a holder, and any other value returns null.
        if (n == PageItemType.AUDIBLE.getValue()) {

            return new AudibleRowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_generic_audible, viewGroup, false));
        }
        if (n == PageItemType.DIVIDER.getValue()) {
            return new DividerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_audibles_divider, viewGroup, false));
        }
        if (n == PageItemType.SUBSCRIPTION_FILTER.getValue()) {
            return new SubscriptionFilterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_subscription_filter, viewGroup, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(final int n) {
        // Returns the item's PageItemType integer, which onCreateViewHolder matches back to a
        // layout.
        return getCurrentList().get(n).type.getValue();
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // Starting the timer here and stopping it on detach keeps a Handler alive only while the
        // row is on screen. This pairing also guarantees stopProgressTimer finds a non-null
        // handler.
        if (holder instanceof AudibleRowViewHolder) {
            ((AudibleRowViewHolder)holder).startProgressTimer();
        }
        else if (holder instanceof SubscriptionFilterViewHolder) {
            ((SubscriptionFilterViewHolder)holder).addObserver();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof AudibleRowViewHolder) {
            ((AudibleRowViewHolder)holder).stopProgressTimer();
        }
        else if (holder instanceof SubscriptionFilterViewHolder) {
            ((SubscriptionFilterViewHolder)holder).deleteObserver();
        }
    }

    /**
     * Only rows bound after this call get the new listener; rows already bound keep the reference
     * they were given.
     */
    public void setAudibleButtonListener(final View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    public void setOptionsButtonListener(final View.OnClickListener optionsButtonListener) {
        this.optionsButtonListener = optionsButtonListener;
    }

    public void setPlayButtonListener(final View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public void setSubscriptionFilterAllButtonListener(final View.OnClickListener subscriptionFilterButtonListener) {
        this.subscriptionFilterButtonListener = subscriptionFilterButtonListener;
    }

    /**
     * Holds an audible row's views and a Handler-driven loop that re-applies play state and
     * progress. The audible is set on bind, while app and progressHandler are non-null only
     * between startProgressTimer and stopProgressTimer.
     */
    public static class AudibleRowViewHolder extends RecyclerView.ViewHolder
    {
        public AudibleItem audible;
        public ImageView artwork;
        public FrameLayout buttonLayout;
        public ProgressBar progressBar;
        public ImageView playButton;
        public View playBackground;
        public ImageView premiumIcon;
        public Handler progressHandler;
        public Runnable progressTicker;
        public TextView infoText;
        public TextView titleText;
        public ListenMainApplication app;

        public AudibleRowViewHolder(final View view) {
            super(view);
            app = null;
            audible = null;
            progressHandler = null;
            // Runs updateProgress, which posts this same runnable again, so the refresh keeps
            // repeating until its posts are removed.
            progressTicker = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            };
            // The cast requires the inflated row layout's root to be a RelativeLayout, or
            // construction throws ClassCastException.
            RelativeLayout root = (RelativeLayout) view;
            artwork = (ImageView) view.findViewById(IdRes.imgAudible);
            playBackground = view.findViewById(IdRes.imgPlayBackground);
            playButton = (ImageView) view.findViewById(IdRes.imgPlay);
            premiumIcon = (ImageView) view.findViewById(IdRes.imgPremium);
            titleText = (TextView) view.findViewById(IdRes.txtTitle);
            TextView showText = (TextView) view.findViewById(IdRes.txtShow);
            infoText = (TextView) view.findViewById(IdRes.txtInfo);
            progressBar = (ProgressBar) view.findViewById(IdRes.prgListen);
            buttonLayout = (FrameLayout) view.findViewById(IdRes.lytButton);
        }

        public void setAudible(final AudibleItem audible) {
            this.audible = audible;
        }

        public void startProgressTimer() {
            // The no-argument Handler is bound to the calling thread's Looper. That is the main
            // thread when RecyclerView attaches views, so the ticks may touch the views.
            app = ListenMainApplication.getInstance();
            (progressHandler = new Handler()).postDelayed(progressTicker, 1000L);
            // Tints the progress bar with the app colour each time the row is attached.
            progressBar.setProgressTintList(ColorStateList.valueOf(app.getAppColor()));
            updateProgress();
        }

        /**
         * Must follow startProgressTimer, because progressHandler is dereferenced. removeCallbacks
         * drops every pending post of the ticker, and clearing app makes any remaining
         * updateProgress call skip the view updates.
         */
        public void stopProgressTimer() {
            app = null;
            progressHandler.removeCallbacks(progressTicker);
            progressHandler = null;
        }

        /**
         * Skips the view updates while app or audible is null, but still reposts through
         * progressHandler. It therefore runs only while the timer is started.
         */
        public final void updateProgress() {
            if (app != null && audible != null) {
                // Repeats the bind-time premium and play/pause choice, so changes in premium
                // status or playback appear without a rebind.
                if (!app.isUserPremium() && audible.isPremiumOnly) {
                    playButton.setVisibility(View.GONE);
                    playBackground.setVisibility(View.GONE);
                    premiumIcon.setVisibility(View.VISIBLE);
                }
                else {
                    playButton.setVisibility(View.VISIBLE);
                    playBackground.setVisibility(View.VISIBLE);
                    premiumIcon.setVisibility(View.GONE);
                    if (app.isAudiblePlaying(audible)) {
                        playButton.setImageResource(DrawableRes.pause_small);
                    }
                    else {
                        playButton.setImageResource(DrawableRes.play_small);
                    }
                }
                OnDemandProgressBinder.setOnDemandProgress(infoText, progressBar, audible.toAudibleOnDemandItem());
            }
            // Refresh again in a second.
            progressHandler.postDelayed(progressTicker, 1000L);
        }
    }

    /**
     * Hosts a horizontal nested RecyclerView of shows with its own ShowFilterAdapter, created once
     * per holder and refilled on each bind.
     */
    public static class SubscriptionFilterViewHolder extends RecyclerView.ViewHolder
    {
        public TextView allButton;
        public RecyclerView showsList;
        public LinearLayoutManager layoutManager;
        public ShowFilterAdapter showsAdapter;

        public SubscriptionFilterViewHolder(final View view) {
            super(view);
            showsList = (RecyclerView) view.findViewById(IdRes.recItems);
            allButton = (TextView) view.findViewById(IdRes.btnAll);
            // The layout manager is built with the application context, not the row's context.
            layoutManager = new LinearLayoutManager(ListenMainApplication.getInstance());
            // 0 is LinearLayoutManager.HORIZONTAL, so shows scroll sideways within the row.
            layoutManager.setOrientation(0);
            showsAdapter = new ShowFilterAdapter();
            showsList.setHasFixedSize(false);
            showsList.setLayoutManager(layoutManager);
            showsList.setAdapter(showsAdapter);
        }

        public void addObserver() {
        }

        public void deleteObserver() {
        }
    }
}
