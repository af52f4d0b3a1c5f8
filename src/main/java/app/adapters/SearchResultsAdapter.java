/*
 * Renders search results as a RecyclerView list of PageItem entries, using ListAdapter so each new
 * result list is diffed with PageItemDiffCallback. Each item's type value doubles as its view
 * type: onCreateViewHolder maps it to a layout and holder, and onBindViewHolder fills titles,
 * stations, shows, audibles and load-more buttons. Binding wires listeners that were set
 * beforehand and tags views with the item they act on. Station and audible rows start a progress
 * timer when attached to the window and stop it when detached. The RecyclerView kept between
 * attach and detach is used to schedule work after each list change.
 */
package app.adapters;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.api.PageItemDiffCallback;
import app.artwork.ArtworkTransform;
import app.media2.DelayedRunnable;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.bratebex.listen.model.search.SearchType;
import com.renvolia.framework.player.StreamingApplication;

import java.util.List;
import java.util.Objects;

public class SearchResultsAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Holder for the load-more row; its root view must be a CardView, since the constructor casts
     * it.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView titleText;
        public FrameLayout buttonLayout;

        public LoadMoreViewHolder(View v) {
            super(v);
            LoadMoreViewHolder.this.cardView = (CardView) v;
            LoadMoreViewHolder.this.titleText = (TextView) v.findViewById(IdRes.txtTitle);
            LoadMoreViewHolder.this.buttonLayout = (FrameLayout) v.findViewById(IdRes.lytButton);
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its enclosing adapter. While
     * attached, it polls the app's playback state once a second and swaps the play, stop and
     * premium icons to match.
     */
    public class StationViewHolder extends RecyclerView.ViewHolder {
        public ImageView premiumTitleIcon, stationLogo, playButton, premiumIcon;
        public View playBackground, rootView;
        public TextView stationNameText;
        public FrameLayout playButtonContainer;
        public ListenMainApplication app;
        /**
         * Stays null until setStation runs. While it is null, updatePlayState does nothing and
         * stops rescheduling itself.
         */
        public StationListItem station = null;

        /**
         * Created in startProgressTimer and cleared in stopProgressTimer, so it is only non-null
         * between window attach and detach.
         */
        public Handler handler = null;
        public Runnable progressRunnable;

        public StationViewHolder(View v) {
            super(v);
            // The runnable is created once and kept because Handler.removeCallbacks in
            // stopProgressTimer only removes posts of this same instance.
            StationViewHolder.this.progressRunnable = this::updatePlayState;
            StationViewHolder.this.rootView = v;
            StationViewHolder.this.premiumTitleIcon = (ImageView) v.findViewById(IdRes.imgPremiumTitle);
            StationViewHolder.this.stationLogo = (ImageView) v.findViewById(IdRes.imgStation);
            StationViewHolder.this.playButton = (ImageView) v.findViewById(IdRes.imgPlay);
            StationViewHolder.this.playBackground = v.findViewById(IdRes.imgPlayBackground);
            StationViewHolder.this.premiumIcon = (ImageView) v.findViewById(IdRes.imgPremium);
            StationViewHolder.this.stationNameText = (TextView) v.findViewById(IdRes.txtStationName);
            StationViewHolder.this.playButtonContainer = (FrameLayout) v.findViewById(IdRes.lytButton);
            StationViewHolder.this.app = ListenMainApplication.getInstance();
        }

        /**
         * Recomputes the row's icons from current app state and reposts itself, giving a
         * one-second refresh loop. A premium station shown to a non-premium user hides the play
         * button and its background and shows the premium icon; otherwise the reverse (visibility
         * 8 is GONE, 0 is VISIBLE). The stop icon appears only when this row's station is the
         * app's current station and the player is PLAYING. Any other state, or a different current
         * station, shows the play icon.
         */
        public final void updatePlayState() {
            if (StationViewHolder.this.station != null) {
                if (!StationViewHolder.this.app.isUserPremium() && StationViewHolder.this.station.isPremium()) {
                    StationViewHolder.this.playButton.setVisibility(8);
                    StationViewHolder.this.playBackground.setVisibility(8);
                    StationViewHolder.this.premiumIcon.setVisibility(0);
                } else {
                    StationViewHolder.this.playButton.setVisibility(0);
                    StationViewHolder.this.playBackground.setVisibility(0);
                    StationViewHolder.this.premiumIcon.setVisibility(8);
                }
                StationItem currentStation = StationViewHolder.this.app.currentStation;
                // Stations are matched by comparing the current station's "name" root attribute
                // with this row's stationName. A null current station short-circuits to the play
                // icon.
                if (currentStation == null || !currentStation.getRootAttribute("name").equals(StationViewHolder.this.station.stationName)) {
                    StationViewHolder.this.playButton.setImageResource(DrawableRes.play_small);
                } else {
                    StreamingApplication.PlayerState state = StationViewHolder.this.app.getCurrentStreamingState();
                    if (state == StreamingApplication.PlayerState.PLAYING) {
                        StationViewHolder.this.playButton.setImageResource(DrawableRes.stop_small);
                    } else {
                        StationViewHolder.this.playButton.setImageResource(DrawableRes.play_small);
                    }
                }
                // Reposting from inside the runnable keeps the loop going until stopProgressTimer
                // removes pending callbacks or the station is null. This requires handler to be
                // set, which startProgressTimer does before its first call.
                StationViewHolder.this.handler.postDelayed(StationViewHolder.this.progressRunnable, 1000);
            }
        }

        /**
         * Called from onViewAttachedToWindow. new Handler() binds to the calling thread's Looper,
         * so the runnable runs on that thread. It schedules a tick one second ahead and also
         * refreshes the icons at once.
         */
        public void startProgressTimer() {
            StationViewHolder.this.app = ListenMainApplication.getInstance();
            StationViewHolder.this.handler = new Handler();
            StationViewHolder.this.handler.postDelayed(StationViewHolder.this.progressRunnable, 1000);
            updatePlayState();
        }

        /**
         * Called from onViewDetachedFromWindow. It must follow startProgressTimer, since handler
         * is only created there. Removing the callbacks ends the polling loop for a row that has
         * left the window.
         */
        public void stopProgressTimer() {
            StationViewHolder.this.app = null;
            StationViewHolder.this.handler.removeCallbacks(StationViewHolder.this.progressRunnable);
            StationViewHolder.this.handler = null;
        }

        /**
         * Binds a station item: circular logo, name, premium crown, click listeners, tags and
         * accessibility text. If ListenMainApplication.getInstance() returns null, none of the
         * views are bound, though the station field is still updated.
         */
        public void setStation(PageItem item, View.OnClickListener listener) {
            StationViewHolder.this.station = item.station;
            StationViewHolder.this.app = ListenMainApplication.getInstance();
            if (StationViewHolder.this.app != null) {
                Objects.toString(StationViewHolder.this.app);
                Objects.toString(StationViewHolder.this.stationLogo);
                StationViewHolder.this.app.getStationListenBarLogoUrl(item.station.stationCode);
                try {
                    // Any exception thrown while starting the logo load is caught and ignored, so
                    // the name, icons and listeners below are still bound.
                    ImageLoader.with(StationViewHolder.this.app).load(StationViewHolder.this.app.getStationListenBarLogoUrl(item.station.stationCode)).transform(new CircleCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(StationViewHolder.this.stationLogo);
                } catch (Exception e) {
                }
                StationViewHolder.this.stationNameText.setText(item.station.getName());
                // The crown appears when the station is premium, or when a premium user views a
                // station whose premiumEnabled equals 1. Premium users see crown_gold and others
                // see crown_and_title; for example, a non-premium user viewing a premium station
                // sees crown_and_title.
                if (item.station.isPremium() || (StationViewHolder.this.app.isUserPremium() && item.station.premiumEnabled == 1)) {
                    StationViewHolder.this.premiumTitleIcon.setVisibility(0);
                    StationViewHolder.this.premiumTitleIcon.setImageResource(StationViewHolder.this.app.isUserPremium() ? DrawableRes.crown_gold : DrawableRes.crown_and_title);
                } else {
                    StationViewHolder.this.premiumTitleIcon.setVisibility(8);
                }
                // The root view and the play button share one listener and both carry the station
                // as their tag, so the handler can recover the station whichever view was tapped.
                StationViewHolder.this.rootView.setOnClickListener(listener);
                StationViewHolder.this.rootView.setHapticFeedbackEnabled(true);
                StationViewHolder.this.rootView.setTag(item.station);
                StationViewHolder.this.playButton.setOnClickListener(listener);
                StationViewHolder.this.playButton.setHapticFeedbackEnabled(true);
                StationViewHolder.this.playButton.setTag(item.station);
                // The spoken description is a language string whose #STATION# placeholder is
                // replaced by the station name.
                StationViewHolder.this.playButtonContainer.setContentDescription(StationViewHolder.this.app.getLanguageString("access_home_station_button", "access_suffix_button").replace("#STATION#", item.station.stationName));
            }
        }
    }

    /**
     * Listeners are read from these fields at bind time, so each setter must run before rows bind.
     * Rows already bound keep the listener they got until they are rebound.
     */
    public View.OnClickListener playButtonListener;
    public View.OnClickListener audibleButtonListener;
    public View.OnClickListener stationButtonListener;
    public View.OnClickListener showButtonListener;
    public View.OnClickListener loadMoreButtonListener;

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView;
     * onCurrentListChanged posts to it.
     */
    public RecyclerView recyclerView;
    public ListenMainApplication app = ListenMainApplication.getInstance();

    public SearchResultsAdapter() {
        // ListAdapter uses this callback to compute item changes between submitted lists, so no
        // manual notify calls are needed.
        super(new PageItemDiffCallback());
    }

    @Override
    public int getItemViewType(int position) {
        // The item's PageItemType value is the view type. onCreateViewHolder compares it against
        // the same getValue() results to pick a layout and holder.
        return ((PageItem) getCurrentList().get(position)).type.getValue();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = (PageItem) getCurrentList().get(position);
        // Each branch casts the holder to the class onCreateViewHolder built for that type. The
        // cast holds because both methods key off the same type value.
        switch (item.type) {
            case TITLE:
                ((ListTitleViewHolder) holder).titleText.setText(item.title);
                return;
            case STATION:
                ((StationViewHolder) holder).setStation(item, this.stationButtonListener);
                return;
            case SHOW:
                ShowsAdapter.HighlightedShowViewHolder showViewHolder = (ShowsAdapter.HighlightedShowViewHolder) holder;
                String imageUrl = item.show.getHighlightedImageUrl();
                // The show image is loaded only when a highlighted image URL exists.
                if (imageUrl != null) {
                    ImageLoader.with(this.app).load(imageUrl).transform(new ArtworkTransform()).transition(DrawableTransitionOptions.withCrossFade()).into(showViewHolder.image);
                }
                showViewHolder.title.setText(item.show.getTitle());
                // The singular string is used only for exactly one episode. A numAudibles of 1
                // uses episode_singular, while 0 or 5 uses episodes_plural, giving for example "5
                // " followed by the plural word.
                if (item.show.numAudibles != 1) {
                    TextView textView = showViewHolder.description;
                    StringBuilder sb = new StringBuilder();
                    sb.append(item.show.numAudibles);
                    sb.append(" ");
                    sb.append(this.app.getLanguageString("episodes_plural"));
                    textView.setText(sb.toString());
                } else {
                    TextView textView2 = showViewHolder.description;
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(item.show.numAudibles);
                    sb2.append(" ");
                    sb2.append(this.app.getLanguageString("episode_singular"));
                    textView2.setText(sb2.toString());
                }
                // Posted to the title view, so it runs from the view's message queue after binding
                // returns, not during it.
                showViewHolder.title.post(new MaxLinesRunnable(this, showViewHolder));
                showViewHolder.button.setOnClickListener(this.showButtonListener);
                showViewHolder.button.setTag(item);
                // Premium-only shows get premiumTitleIcon for non-premium users and premiumIcon
                // for premium users. Shows that are not premium-only hide both icons.
                showViewHolder.premiumTitleIcon.setVisibility(item.show.isPremiumOnly && !this.app.isUserPremium() ? 0 : 8);
                showViewHolder.premiumIcon.setVisibility(item.show.isPremiumOnly && this.app.isUserPremium() ? 0 : 8);
                showViewHolder.button.setContentDescription(this.app.getLanguageString("access_shows_show_button", "access_suffix_button").replace("#SHOW#", item.show.getTitle()));
                return;
            case AUDIBLE:
                OnDemandAudibleViewHolder audibleViewHolder = (OnDemandAudibleViewHolder) holder;
                AudibleOnDemandItem audible = item.onDemand;
                ImageLoader.with(this.app).load(audible.imageUrl).transform(new ArtworkTransform()).transition(DrawableTransitionOptions.withCrossFade()).into(audibleViewHolder.artwork);
                audibleViewHolder.titleText.setText(audible.title.trim());
                audibleViewHolder.setAudible(audible);
                audibleViewHolder.playButton.setTag(audible);
                audibleViewHolder.playButton.setOnClickListener(this.playButtonListener);
                // The audible is playable when the user is premium or the audible is not
                // premium-only. In that case the button shows pause while the app reports it
                // playing and play otherwise. If it is not playable, the play controls are hidden
                // and the premium icon is shown.
                if (this.app.isUserPremium() || !audible.isPremiumOnly) {
                    audibleViewHolder.playButton.setVisibility(0);
                    audibleViewHolder.playBackground.setVisibility(0);
                    audibleViewHolder.premiumIcon.setVisibility(8);
                    if (this.app.isAudiblePlaying(audible)) {
                        audibleViewHolder.playButton.setImageResource(DrawableRes.pause_small);
                    } else {
                        audibleViewHolder.playButton.setImageResource(DrawableRes.play_small);
                    }
                } else {
                    audibleViewHolder.playButton.setVisibility(8);
                    audibleViewHolder.playBackground.setVisibility(8);
                    audibleViewHolder.premiumIcon.setVisibility(0);
                }
                // The premium icon reuses playButtonListener with the audible as its tag, so
                // tapping the icon reaches the same handler as the play button.
                audibleViewHolder.premiumIcon.setTag(audible);
                audibleViewHolder.premiumIcon.setOnClickListener(this.playButtonListener);
                // Saturation 0 turns the artwork greyscale for expired audibles, and saturation 1
                // leaves colours unchanged. The filter is set in both cases, so a recycled holder
                // loses any earlier grey filter.
                ColorMatrix colorMatrixSaturate = new ColorMatrix();
                if (audible.isExpired()) {
                    int color = this.app.getResources().getColor(ColorRes.grey_777);
                    audibleViewHolder.titleText.setTextColor(color);
                    audibleViewHolder.infoText.setTextColor(color);
                    colorMatrixSaturate.setSaturation(0.0f);
                    // Expired rows get zero progress and lose their row click listener and tag,
                    // which clears anything a previous bind of this recycled holder set.
                    audibleViewHolder.progressBar.setProgress(0);
                    audibleViewHolder.buttonLayout.setOnClickListener(null);
                    audibleViewHolder.buttonLayout.setTag(null);
                } else {
                    int color2 = this.app.getResources().getColor(ColorRes.grey_555);
                    audibleViewHolder.titleText.setTextColor(color2);
                    audibleViewHolder.infoText.setTextColor(color2);
                    colorMatrixSaturate.setSaturation(1.0f);
                    // OnDemandProgressBinder sets the info text and the progress bar from the
                    // audible.
                    OnDemandProgressBinder.setOnDemandProgress(audibleViewHolder.infoText, audibleViewHolder.progressBar, audible);
                    audibleViewHolder.buttonLayout.setOnClickListener(this.audibleButtonListener);
                    audibleViewHolder.buttonLayout.setTag(audible);
                    audibleViewHolder.buttonLayout.setContentDescription(this.app.getLanguageString("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", audible.title));
                }
                audibleViewHolder.artwork.setColorFilter(new ColorMatrixColorFilter(colorMatrixSaturate));
                return;
            case LOAD_MORE_BUTTON:
                LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
                String title = item.title;
                // The search type is the load-more tag, so its listener can tell which result
                // category the button belongs to.
                SearchType type = item.searchType;
                loadMoreViewHolder.cardView.setCardBackgroundColor(this.app.getAppBackgroundColor());
                loadMoreViewHolder.titleText.setText(title.trim());
                loadMoreViewHolder.titleText.setOnClickListener(this.loadMoreButtonListener);
                loadMoreViewHolder.titleText.setTag(type);
                return;
            // Divider types, and any other type, need no data and are left as inflated.
            default:
                return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each PageItemType value maps to one row layout. DIVIDER and LARGE_DIVIDER share
        // DividerViewHolder and differ only in using the row_padding_16dp or row_padding_24dp
        // layout.
        RecyclerView.ViewHolder holder;
        if (viewType == PageItemType.TITLE.getValue()) {
            holder = new ListTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_search_title, parent, false));
            return holder;
        } else if (viewType == PageItemType.AUDIBLE.getValue()) {
            holder = new OnDemandAudibleViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_search_audible, parent, false));
            return holder;
        } else if (viewType == PageItemType.STATION.getValue()) {
            holder = new StationViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_search_station, parent, false));
            return holder;
        } else if (viewType == PageItemType.SHOW.getValue()) {
            holder = new ShowsAdapter.HighlightedShowViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_search_show, parent, false));
            return holder;
        } else if (viewType == PageItemType.LOAD_MORE_BUTTON.getValue()) {
            holder = new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_search_more_results, parent, false));
            return holder;
        } else if (viewType == PageItemType.DIVIDER.getValue()) {
            holder = new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_padding_16dp, parent, false));
            return holder;
        } else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {
            holder = new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_padding_24dp, parent, false));
            return holder;
        } else {
            return null;
        }
    }

    @Override
    public void onCurrentListChanged(List<PageItem> previousList, List<PageItem> currentList) {
        // Runs after each submitted list is applied and posts a DelayedRunnable on the
        // RecyclerView one second later. It depends on recyclerView being set, so the adapter must
        // be attached.
        this.recyclerView.postDelayed(new DelayedRunnable(this, 5), 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping the reference means this adapter no longer holds the detached RecyclerView.
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Timers start only for holders entering the window and pair with the stops in
        // onViewDetachedFromWindow, so detached rows don't keep polling.
        if (holder instanceof OnDemandAudibleViewHolder) {
            ((OnDemandAudibleViewHolder) holder).startProgressTimer();
        }
        if (holder instanceof StationViewHolder) {
            ((StationViewHolder) holder).startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OnDemandAudibleViewHolder) {
            ((OnDemandAudibleViewHolder) holder).stopProgressTimer();
        }
        if (holder instanceof StationViewHolder) {
            ((StationViewHolder) holder).stopProgressTimer();
        }
    }

    public void setAudibleButtonListener(View.OnClickListener listener) {
        this.audibleButtonListener = listener;
    }

    public void setLoadMoreButtonListener(View.OnClickListener listener) {
        this.loadMoreButtonListener = listener;
    }

    public void setPlayButtonListener(View.OnClickListener listener) {
        this.playButtonListener = listener;
    }

    public void setShowButtonListener(View.OnClickListener listener) {
        this.showButtonListener = listener;
    }

    public void setStationButtonListener(View.OnClickListener listener) {
        this.stationButtonListener = listener;
    }
}
