/*
 * Feeds the home screen's RecyclerView from a list of PageItem rows, where each item's type value
 * picks both the layout and the view holder class. getItemViewType hands that value to
 * onCreateViewHolder, which inflates the matching layout, and onBindViewHolder switches on the
 * same type to fill text, images, tags and click listeners. Click listeners live in public fields
 * set by the setters and reach rows when they bind, or when the holder is built for the
 * continue-listening row. Nested horizontal carousels share one scroll listener, one scrolling
 * flag and one offset, and report settled drags through promoListListener.
 */
package app.adapters;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.api.ImageLoader;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.PageIndicatorDecoration;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DimenIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.PremiumInfoItem;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;
import com.welredor.android.ads.WelredorAdManagerAdRequestBuilder;

import java.util.ArrayList;

/**
 * Item ids are plain positions, and the list is the caller's own ArrayList object, so any change
 * to it must be followed by one of the notify methods before the RecyclerView reads it again.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    
    /**
     * Rows in display order, read on every count, view type and bind call; the same object the
     * constructor received.
     */
    public ArrayList<PageItem> items;
    /**
     * Handed to StationViewHolder.setStation together with stationMoreListener each time a station
     * row binds, so a listener set later reaches only rows bound afterwards.
     */
    public View.OnClickListener stationListener;
    public View.OnClickListener stationMoreListener;
    public View.OnClickListener messageStationListener;
    public View.OnClickListener showListener;

    public View.OnClickListener showsListener;
    public View.OnClickListener playlistListener;
    /**
     * Shared by generic promos, single top promos and the pages of the top promo carousel; in the
     * first two the tapped view carries the block as its plain tag.
     */
    public View.OnClickListener promoGenericListener;
    public View.OnClickListener promoTopCloseListener;
    public View.OnClickListener promoPremiumListener;
    /**
     * Serves all three tappable parts of an audio promo; each view carries the block under the
     * block_button_1 tag key and the button index, 0 or 1, under block_button_2.
     */
    public View.OnClickListener promoAudioListener;
    /**
     * Called each time a carousel that uses scrollListener comes to rest after a user drag.
     */
    public PromoListChangeListener promoListListener;

    /**
     * Used by single video event rows, which tag the button with the event, and passed on to the
     * event carousel adapter.
     */
    public View.OnClickListener videoEventListener;
    /**
     * Read in the ContinueListeningViewHolder constructor, so it has to be set before that row's
     * holder is first created; a later value does not reach an existing holder.
     */
    public View.OnClickListener viewAllListener;
    public View.OnClickListener moreStationsListener;
    /**
     * Like playListener, captured by the continue-listening adapter when its holder is
     * constructed, not when the row binds.
     */
    public View.OnClickListener audibleListener;
    public View.OnClickListener playListener;
    /**
     * Count passed to ListeningManager.getAudibles for the continue-listening row.
     */
    public int audibleLimit = 4;

    /**
     * Raised when a drag starts and lowered when the list goes idle; one flag is shared by every
     * carousel that uses scrollListener.
     */
    public boolean scrolling;
    /**
     * Running sum of horizontal scroll deltas from all carousels sharing scrollListener, clamped
     * so it never drops below zero and never reset on rebind.
     */
    public int scrollOffset;
    /**
     * Null until onAttachedToRecyclerView and again after detach; notifyContinueListeningChanged
     * and notifyPromoListChanged dereference it, so they may only be called while the adapter is
     * attached.
     */
    public RecyclerView recyclerView = null;
    public ListenMainApplication app;

    /**
     * Keeps the list as given and takes the application singleton, which later supplies localized
     * strings, colours, the current station and the image loader context.
     */
    public HomeAdapter(ArrayList<PageItem> items) {
        AdSize adSize = AdSize.FLUID;
        this.items = items;
        app = ListenMainApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so an item that moves to another index also changes id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = -1;

        PageItem item = items.get(position);
        // The enum's numeric value is the view type; onCreateViewHolder matches against the same
        // values, taking the first branch that fits.
        viewType = item.type.getValue();

        return viewType;
    }

    /**
     * Rebinds each visible continue-listening row in place instead of notifying the RecyclerView,
     * so its nested list refreshes without a full rebind of the row. Rows off screen have no
     * holder and are skipped; they refresh through onBindViewHolder when they scroll back.
     */
    public void notifyContinueListeningChanged() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == PageItemType.CONTINUE_LISTENING) {
                // The cast holds because onCreateViewHolder builds a ContinueListeningViewHolder
                // for this type.
                ContinueListeningViewHolder holder = (ContinueListeningViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    bindContinueListening(holder);
                }
            }
        }
    }

    /**
     * With stationsOnly true, only station rows are notified one by one; for example stations at
     * positions 3 and 5 produce notifyItemChanged(3) and notifyItemChanged(5). With false the
     * whole list is refreshed.
     */
    public void notifyDataSetChanged(boolean stationsOnly) {
        if (stationsOnly) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).type == PageItemType.STATION) {
                    notifyItemChanged(i);
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    // Advances the first promo carousel by one page
    public void notifyPromoListChanged() {
        for (int i = 0; i < items.size(); i++) {
            // Only the first top promo carousel is considered: the method returns after it whether
            // or not its holder is currently visible.
            if (items.get(i).type == PageItemType.PROMO_TOP_LIST) {
                PromoTopListViewHolder holder = (PromoTopListViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    // The layout manager is typed LinearLayoutManager in the holder, so this cast
                    // holds. With first visible page 2 the carousel scrolls smoothly to page 3;
                    // with nothing laid out, findFirstVisibleItemPosition gives -1 and the target
                    // becomes 0.
                    int firstVisiblePosition = ((LinearLayoutManager) holder.recycler.getLayoutManager()).findFirstVisibleItemPosition();
                    holder.recycler.smoothScrollToPosition(firstVisiblePosition + 1);
                }
                return;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        RecyclerView.ViewHolder vh = null;

        if(i == PageItemType.LISTEN_LIVE.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_listen_live, viewGroup, false);
            ListenLiveViewHolder viewHolder = new ListenLiveViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.TITLE.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_title, viewGroup, false);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.TITLE_NO_PADDING.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_title_no_bottom_padding, viewGroup, false);
            TitleViewHolder viewHolder = new TitleViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.STATION.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_station, viewGroup, false);
            StationViewHolder viewHolder = new StationViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.MESSAGE_STATION.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_message_station, viewGroup, false);
            // Message-station, playlist and shows rows all use CardRowViewHolder; they differ only
            // in layout and in what onBindViewHolder writes into the card.
            CardRowViewHolder viewHolder = new CardRowViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PLAYLIST.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_playlist, viewGroup, false);
            CardRowViewHolder viewHolder = new CardRowViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.AD.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_ad_list_banner, viewGroup, false);
            // Both ad types use AdViewHolder and differ only in their layout.
            AdViewHolder viewHolder = new AdViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.AD_NO_BLOCKS.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_ad_list_banner_no_blocks, viewGroup, false);
            AdViewHolder viewHolder = new AdViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PROMO_AUDIO.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_promo_audio, viewGroup, false);
            PromoAudioViewHolder viewHolder = new PromoAudioViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PROMO_GENERIC.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_promo_generic, viewGroup, false);
            PromoGenericViewHolder viewHolder = new PromoGenericViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PROMO_TOP.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_promo_top, viewGroup, false);
            PromoTopViewHolder viewHolder = new PromoTopViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PROMO_PREMIUM.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_promo_premium, viewGroup, false);
            PremiumViewHolder viewHolder = new PremiumViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_podcast, viewGroup, false);
            PodcastViewHolder viewHolder = new PodcastViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PODCAST_HIGHLIGHTED_LIST.getValue()) {
            // This layout is also inflated for the top promo carousel; that holder adds paging
            // snap and a page indicator on top of it.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_show_highlighted_list, viewGroup, false);
            ShowHighlightedListViewHolder viewHolder = new ShowHighlightedListViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.LARGE_DIVIDER.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_divider_large, viewGroup, false);
            DividerViewHolder viewHolder = new DividerViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.PROMO_TOP_LIST.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_show_highlighted_list, viewGroup, false);
            PromoTopListViewHolder viewHolder = new PromoTopListViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.SHOWS.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_shows, viewGroup, false);
            CardRowViewHolder viewHolder = new CardRowViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.CONTINUE_LISTENING.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_continue_listening_list, viewGroup, false);
            ContinueListeningViewHolder viewHolder = new ContinueListeningViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.VIDEO_EVENT.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_home_video_featured_event, viewGroup, false);
            VideoEventViewHolder viewHolder = new VideoEventViewHolder(view);
            vh = viewHolder;
        } else if(i == PageItemType.VIDEO_EVENT_LIST.getValue()) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_video_event_list, viewGroup, false);
            EventCarouselViewHolder viewHolder = new EventCarouselViewHolder(view);
            vh = viewHolder;
        }

        return vh;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each case casts holder to the class onCreateViewHolder built for the same type, so the
        // two methods have to stay in step whenever a type is added or moved.
        PageItem item = items.get(position);

        switch(item.type) {
            case LISTEN_LIVE:
                ListenLiveViewHolder listenLive = (ListenLiveViewHolder)holder;
                listenLive.titleText.setText(item.title);
                listenLive.moreStationsButton.setText(item.buttonTitle);

                listenLive.moreStationsButton.setOnClickListener(moreStationsListener);
                break;
            case MESSAGE_STATION:
                CardRowViewHolder messageStationRow = (CardRowViewHolder)holder;

                // Label is the localized button text plus the current station name, and the card
                // takes that station's background colour, so the row follows the selected station
                // each time it binds.
                messageStationRow.titleText.setText(app.getLanguageString("home_message_station_button") + " " + app.getCurrentStationName() );
                messageStationRow.card.setCardBackgroundColor(app.getCurrentStationBackgroundColor());

                messageStationRow.buttonLayout.setOnClickListener(messageStationListener);
                break;
            case PLAYLIST:
                CardRowViewHolder playlistRow = (CardRowViewHolder)holder;

                // The #STATION# placeholder in the localized text is replaced with the current
                // station name.
                playlistRow.titleText.setText(app.getLanguageString("home_playlist_button").replace("#STATION#", app.getCurrentStationName() ));
                playlistRow.card.setCardBackgroundColor(app.getCurrentStationBackgroundColor());

                playlistRow.buttonLayout.setOnClickListener(playlistListener);
                break;
            case TITLE:
            case TITLE_NO_PADDING:
                TitleViewHolder titleViewHolder = (TitleViewHolder)holder;
                titleViewHolder.titleText.setText(item.title);
                break;
            case STATION:
                StationViewHolder stationViewHolder = (StationViewHolder)holder;

                stationViewHolder.setStation(item, stationListener, stationMoreListener);
                break;
            case AD:
            case AD_NO_BLOCKS:
                AdViewHolder adViewHolder = (AdViewHolder)holder;

                setupAd(adViewHolder, item);
                break;
            case PROMO_AUDIO:
                PromoAudioViewHolder promoAudioViewHolder = (PromoAudioViewHolder)holder;
                String promoAudioImageUrl = item.block.getImageUrl();

                if (promoAudioImageUrl != null) {
                    // With no URL the load is skipped and the image view keeps whatever it showed
                    // before.
                    ImageLoader.with(app).load(promoAudioImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(promoAudioViewHolder.promoImage);
                }

                promoAudioViewHolder.typeImage.setImageResource(item.block.getTypeImageResId());
                // Premium badge is set both ways on every bind, so a recycled holder never keeps a
                // stale badge.
                promoAudioViewHolder.premiumImage.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE );

                promoAudioViewHolder.titleText.setText(item.block.title);
                // Radius and offsets come from dimension resources as pixel floats, the unit
                // setShadowLayer takes.
                promoAudioViewHolder.titleText.setShadowLayer(app.getResources().getDimension(DimenIds.text_shadow_radius),
                        app.getResources().getDimension(DimenIds.text_shadow_dx),
                        app.getResources().getDimension(DimenIds.text_shadow_dy),
                        app.getResources().getColor(ColorRes.shadow_color));

                promoAudioViewHolder.infoText.setText(item.block.getInfoText());
                promoAudioViewHolder.infoText.setShadowLayer(app.getResources().getDimension(DimenIds.text_shadow_radius),
                        app.getResources().getDimension(DimenIds.text_shadow_dx),
                        app.getResources().getDimension(DimenIds.text_shadow_dy),
                        app.getResources().getColor(ColorRes.shadow_color));

                // Button 1 and the whole card carry the same pair, block and index 0, so
                // promoAudioListener reads identical data from either view; haptic feedback is off
                // for index-0 views and on for button 2.
                promoAudioViewHolder.button1Text.setText(item.block.getButtonText(0));
                promoAudioViewHolder.button1Layout.setOnClickListener(promoAudioListener);
                promoAudioViewHolder.button1Layout.setTag(StringResources.block_button_1, item.block);
                promoAudioViewHolder.button1Layout.setTag(StringResources.block_button_2, 0);
                promoAudioViewHolder.button1Layout.setHapticFeedbackEnabled(false);

                String promoAudioButton2Title = item.block.getButtonText(1);

                // Button 2 appears only when login is enabled and the block has a second label.
                // Labels over 16 characters become their first 15 plus "...": a 20-character label
                // ends as 18 characters, while one of exactly 16 is kept whole.
                if (app.isLoginEnabled() && promoAudioButton2Title != null) {
                    if (promoAudioButton2Title.length() > 16) {
                        promoAudioButton2Title = promoAudioButton2Title.substring(0, 15) + "...";
                    }

                    promoAudioViewHolder.button2Text.setText(promoAudioButton2Title);
                    promoAudioViewHolder.button2Layout.setOnClickListener(promoAudioListener);
                    promoAudioViewHolder.button2Layout.setTag(StringResources.block_button_1, item.block);
                    promoAudioViewHolder.button2Layout.setTag(StringResources.block_button_2, 1);
                    promoAudioViewHolder.button2Layout.setHapticFeedbackEnabled(true);
                    promoAudioViewHolder.button2Layout.setVisibility(View.VISIBLE);
                } else {
                    // Hiding it here matters when the holder is recycled from a promo that showed
                    // a second button.
                    promoAudioViewHolder.button2Layout.setVisibility(View.GONE);
                }

                promoAudioViewHolder.buttonLayout.setOnClickListener(promoAudioListener);
                promoAudioViewHolder.buttonLayout.setTag(StringResources.block_button_1, item.block);
                promoAudioViewHolder.buttonLayout.setTag(StringResources.block_button_2, 0);
                promoAudioViewHolder.buttonLayout.setHapticFeedbackEnabled(false);

                // Accessibility label comes from a localized template whose #TITLE# is replaced by
                // the block title.
                String promoAudioAccessHint = app.getLanguageString("access_home_promo_button", "access_suffix_button");
                promoAudioAccessHint = promoAudioAccessHint.replace("#TITLE#", item.block.title);

                promoAudioViewHolder.buttonLayout.setContentDescription(promoAudioAccessHint);
                break;
            case PROMO_GENERIC:
                PromoGenericViewHolder promoGenericViewHolder = (PromoGenericViewHolder)holder;
                String promoGenericImageUrl = item.block.getImageUrl();

                if (promoGenericImageUrl != null) {
                    ImageLoader.with(app).load(promoGenericImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(promoGenericViewHolder.promoImage);
                }

                promoGenericViewHolder.typeImage.setImageResource(item.block.getTypeImageResId());
                promoGenericViewHolder.premiumImage.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE );

                promoGenericViewHolder.titleText.setText(item.block.title);
                promoGenericViewHolder.titleText.setShadowLayer(app.getResources().getDimension(DimenIds.text_shadow_radius),
                        app.getResources().getDimension(DimenIds.text_shadow_dx),
                        app.getResources().getDimension(DimenIds.text_shadow_dy),
                        app.getResources().getColor(ColorRes.shadow_color));

                promoGenericViewHolder.infoText.setText(item.block.getInfoText());
                promoGenericViewHolder.infoText.setShadowLayer(app.getResources().getDimension(DimenIds.text_shadow_radius),
                        app.getResources().getDimension(DimenIds.text_shadow_dx),
                        app.getResources().getDimension(DimenIds.text_shadow_dy),
                        app.getResources().getColor(ColorRes.shadow_color));

                promoGenericViewHolder.buttonText.setText(item.block.getButtonText(0));
                promoGenericViewHolder.buttonLayout.setOnClickListener(promoGenericListener);
                // Generic promos use the untyped setTag, unlike audio promos, so
                // promoGenericListener reads the block from getTag().
                promoGenericViewHolder.buttonLayout.setTag(item.block);
                String promoGenericAccessHint = app.getLanguageString("access_home_promo_button", "access_suffix_button");
                promoGenericAccessHint = promoGenericAccessHint.replace("#TITLE#", item.block.title);

                promoGenericViewHolder.buttonLayout.setContentDescription(promoGenericAccessHint);
                break;
            case PROMO_TOP:
                PromoTopViewHolder promoTopViewHolder = (PromoTopViewHolder)holder;
                // Top promos use the block's highlighted image rather than its regular image URL.
                String promoTopImageUrl = item.block.getHighlightedImageUrl();

                if (promoTopImageUrl != null) {
                    ImageLoader.with(app).load(promoTopImageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(promoTopViewHolder.promoImage);
                }

                promoTopViewHolder.premiumImage.setVisibility(item.block.isPremiumOnly ? View.VISIBLE : View.GONE );
                // Single top promos send taps to promoGenericListener with the same plain block
                // tag as generic promos.
                promoTopViewHolder.buttonLayout.setOnClickListener(promoGenericListener);
                promoTopViewHolder.buttonLayout.setTag(item.block);

                String promoTopAccessHint = app.getLanguageString("access_home_promo_button", "access_suffix_button");
                promoTopAccessHint = promoTopAccessHint.replace("#TITLE#", item.block.title);

                promoTopViewHolder.buttonLayout.setContentDescription(promoTopAccessHint);
                break;
            case PROMO_TOP_LIST:
                PromoTopListViewHolder promoTopListViewHolder = (PromoTopListViewHolder)holder;

                // Each bind reapplies the holder's own layout manager and the shared scroll
                // listener; setOnScrollListener holds one listener, so rebinding does not stack
                // them.
                promoTopListViewHolder.recycler.setHasFixedSize(true);
                promoTopListViewHolder.recycler.setNestedScrollingEnabled(false);
                promoTopListViewHolder.recycler.setLayoutManager(promoTopListViewHolder.promoTopLayoutManager);
                promoTopListViewHolder.recycler.setOnScrollListener(scrollListener);

                // Indicator dot count follows the number of pages in this item.
                promoTopListViewHolder.decoration.setItemCount(item.highlightedItems.size());

                // Keep the current page when the row is rebound
                int offset = 0;

                if (promoTopListViewHolder.promoTopLayoutManager != null) {
                    // Read before setAdapter swaps in the new adapter, then restored by
                    // scrollToPosition below.
                    offset = promoTopListViewHolder.promoTopLayoutManager.findFirstVisibleItemPosition();
                }

                // A fresh PageItemAdapter2 is built on every bind from the item's highlighted
                // list.
                promoTopListViewHolder.promoTopAdapter = new PageItemAdapter2(item.highlightedItems);
                promoTopListViewHolder.promoTopAdapter.setPromoButtonListener(promoGenericListener);
                promoTopListViewHolder.recycler.setAdapter(promoTopListViewHolder.promoTopAdapter);
                promoTopListViewHolder.recycler.scrollToPosition(offset);
                break;
            case PROMO_PREMIUM:
                PremiumViewHolder premiumViewHolder = (PremiumViewHolder)holder;
                // Header, button and footer texts come from the premium feed and stay as they were
                // while it has no item; the info text always comes from the row's own title.
                PremiumInfoItem premiumInfoItem = app.premiumInfoFeed.getPremiumInfoItem();

                if (premiumInfoItem != null) {
                    premiumViewHolder.headerText.setText(premiumInfoItem.premiumHeaderGeneric);
                    premiumViewHolder.buttonTitleText.setText(premiumInfoItem.premiumButtonTrial);
                    premiumViewHolder.footerText.setText(premiumInfoItem.premiumFooter);
                }

                premiumViewHolder.infoText.setText(item.title);
                premiumViewHolder.subscribeCard.setCardBackgroundColor(app.getResources().getColor(ColorRes.premium_gold));
                premiumViewHolder.buttonLayout.setOnClickListener(promoPremiumListener);
                premiumViewHolder.buttonTitleText.setTextColor(app.getResources().getColor(ColorRes.white));
                break;
            case PODCAST_HIGHLIGHTED:
                PodcastViewHolder podcastViewHolder = (PodcastViewHolder)holder;
                // The same highlighted image fills both the foreground and the back image.
                String showUrl = item.show.getHighlightedImageUrl();

                if (showUrl != null) {
                    ImageLoader.with(app).load(showUrl).transition(DrawableTransitionOptions.withCrossFade()).into(podcastViewHolder.imgShow);
                    ImageLoader.with(app).load(showUrl).transition(DrawableTransitionOptions.withCrossFade()).into(podcastViewHolder.imgShowBack);
                }

                podcastViewHolder.txtTitle.setText(item.show.getHighlightedTitle());
                podcastViewHolder.lytButton.setOnClickListener(showListener);
                podcastViewHolder.lytButton.setTag(item);

                // The show title becomes the back image's transition name, the key a
                // shared-element transition uses to match views.
                podcastViewHolder.imgShowBack.setTransitionName(item.show.getTitle());

                String podcastHighlightedAccessHint = app.getLanguageString("access_shows_show_button", "access_suffix_button");
                podcastHighlightedAccessHint = podcastHighlightedAccessHint.replace("#SHOW#", item.show.getTitle());

                podcastViewHolder.lytButton.setContentDescription(podcastHighlightedAccessHint);
                break;
            case PODCAST_HIGHLIGHTED_LIST:
                ShowHighlightedListViewHolder showHighlightedListViewHolder = (ShowHighlightedListViewHolder)holder;

                showHighlightedListViewHolder.recycler.setHasFixedSize(true);
                showHighlightedListViewHolder.recycler.setNestedScrollingEnabled(false);
                showHighlightedListViewHolder.recycler.setLayoutManager(showHighlightedListViewHolder.highlightedItemsLayoutManager);
                // Shares the scroll listener with the promo carousel, so settling here also
                // triggers promoListListener.
                showHighlightedListViewHolder.recycler.setOnScrollListener(scrollListener);

                // A new adapter per bind; unlike the promo carousel, no scroll position is
                // restored.
                showHighlightedListViewHolder.showHighlightedAdapter = new HighlightedListAdapter(item.highlightedItems);
                showHighlightedListViewHolder.showHighlightedAdapter.setShowButtonListener(showListener);
                showHighlightedListViewHolder.recycler.setAdapter(showHighlightedListViewHolder.showHighlightedAdapter);
                break;
            case SHOWS:
                CardRowViewHolder showsRow = (CardRowViewHolder)holder;

                // The card colour comes from the item itself, not from the current station.
                showsRow.card.setCardBackgroundColor(item.color);
                showsRow.titleText.setText(item.title + " " + app.getLanguageString("home_shows_button"));
                showsRow.buttonLayout.setOnClickListener(showsListener);
                break;
            case CONTINUE_LISTENING:
                bindContinueListening((ContinueListeningViewHolder)holder);
                break;

            case VIDEO_EVENT:
                VideoEventViewHolder eventViewHolder = (VideoEventViewHolder) holder;

                VideoManager.getInstance().updateHeading(eventViewHolder.headingLayout,
                        item.videoEventItem);

                // Hero image is loaded with no null check on its URL.
                ImageLoader.with(app).load(item.videoEventItem.getImageHeroSmallUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(eventViewHolder.eventImage);

                eventViewHolder.premiumImage.setVisibility(item.videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE );
                eventViewHolder.titleText.setText(item.videoEventItem.getTitle());

                // setItem must come before update, which reads the item; the timer started when
                // the row attaches also works on this item.
                eventViewHolder.setItem(item.videoEventItem);
                eventViewHolder.update();

                eventViewHolder.buttonCard.setCardBackgroundColor(item.videoEventItem.getHighlightColor());
                eventViewHolder.buttonLayout.setOnClickListener(videoEventListener);
                eventViewHolder.buttonLayout.setTag(item.videoEventItem);
                break;

            case VIDEO_EVENT_LIST:
                EventCarouselViewHolder eventCarouselViewHolder = (EventCarouselViewHolder)holder;

                // The event carousel gets no scroll listener, so it neither changes the shared
                // flags nor calls promoListListener.
                eventCarouselViewHolder.recyclerView.setHasFixedSize(true);
                eventCarouselViewHolder.recyclerView.setNestedScrollingEnabled(false);
                eventCarouselViewHolder.recyclerView.setLayoutManager(eventCarouselViewHolder.layoutManager);

                eventCarouselViewHolder.eventAdapter = new VideoEventAdapter(item.videoEventItems);
                eventCarouselViewHolder.eventAdapter.setEventButtonListener(videoEventListener);
                eventCarouselViewHolder.recyclerView.setAdapter(eventCarouselViewHolder.eventAdapter);
                break;

            default:
                break;
        }
    }

    // Loads a new banner only when the row is empty or the ad unit changed
    private void setupAd(AdViewHolder adViewHolder, PageItem pageItem) {
        Logger.d("AD setAd()");

        // A new banner is built only when the item has a unit id and the row has no child yet or
        // that unit id differs from the one last loaded into this holder. Rebinding the same unit
        // keeps the existing view, so scrolling back does not request a fresh ad each time.
        if (pageItem.title != null && (adViewHolder.lytAd.getChildCount() == 0 || !pageItem.title.equals(adViewHolder.adUnitId))) {
            // Kept hidden until adListener.onAdLoaded shows it, so the frame takes no space while
            // loading or after a failure.
            adViewHolder.lytAd.setVisibility(View.GONE);
            // Recorded before loading, so a rebind with the same unit while the request is still
            // pending keeps this view.
            adViewHolder.adUnitId = pageItem.title;

            // A new ad view is created per load, with the application as its context.
            final PublisherAdView adView = new PublisherAdView(app);

            Logger.d("AD adUnitId: " + pageItem.title);

            adView.setAdUnitId(pageItem.title);

            // A custom 300x600 size is offered alongside banner, large banner and medium
            // rectangle; the served ad may be any of them.
            AdSize adMediumSizeCustom = new AdSize(300, 600);
            adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.MEDIUM_RECTANGLE, adMediumSizeCustom);

            // Clearing first keeps at most one ad view in the frame, which the child count checks
            // rely on.
            adViewHolder.lytAd.removeAllViews();
            adView.setAdListener(adViewHolder.adListener);
            adViewHolder.lytAd.addView(adView);

            // The request comes from the imported builder and is loaded at once; the result
            // arrives through the holder's adListener.
            WelredorAdManagerAdRequestBuilder builder = new WelredorAdManagerAdRequestBuilder(WelredorManager.getInstance().getWelredor());
            PublisherAdRequest adRequest = builder.build().getPublisherAdRequest();
            adView.loadAd(adRequest);
        } else if (adViewHolder.lytAd.getChildCount() == 1 && pageItem.title == null) {
            adViewHolder.lytAd.setVisibility(View.GONE);
            adViewHolder.lytAd.removeAllViews();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Saved so the notify helpers can look up holders by adapter position.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Event timers run only while a row is on screen: attaching starts one and detaching stops
        // it, so off-screen event rows do no periodic work.
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder eventViewHolder = (VideoEventViewHolder)holder;

            eventViewHolder.startTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder eventViewHolder = (VideoEventViewHolder)holder;

            eventViewHolder.stopTimer();
        }
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Each setter only stores the listener; rows pick it up on their next bind, except the
     * continue-listening row, which captures its listeners at construction.
     */
    public void setStationButtonListener(View.OnClickListener listener) {
        this.stationListener = listener;
    }

    public void setStationMoreListener(View.OnClickListener listener) {
        this.stationMoreListener = listener;
    }

    public void setMessageStationButtonListener(View.OnClickListener listener) {
        this.messageStationListener = listener;
    }

    public void setShowButtonListener(View.OnClickListener listener) {
        this.showListener = listener;
    }

    public void setShowsButtonListener(View.OnClickListener listener) {
        this.showsListener = listener;
    }

    public void setPlaylistButtonListener(View.OnClickListener listener) {
        this.playlistListener = listener;
    }

    public void setPromoGenericButtonListener(View.OnClickListener listener) {
        this.promoGenericListener = listener;
    }

    public void setPromoTopCloseButtonListener(View.OnClickListener listener) {
        this.promoTopCloseListener = listener;
    }

    public void setPromoPremiumButtonListener(View.OnClickListener listener) {
        this.promoPremiumListener = listener;
    }

    public void setPromoAudioButtonListener(View.OnClickListener listener) {
        this.promoAudioListener = listener;
    }

    /**
     * Without a listener, settled drags are simply not reported.
     */
    public void setPromoListListener(PromoListChangeListener listener) {
        this.promoListListener = listener;
    }

    public void setVideoEventButtonListener(View.OnClickListener listener) {
        this.videoEventListener = listener;
    }

    public void setViewAllButtonListener(View.OnClickListener listener) {
        this.viewAllListener = listener;
    }

    public void setMoreStationsButtonListener(View.OnClickListener listener) {
        this.moreStationsListener = listener;
    }

    public void setAudibleButtonListener(View.OnClickListener listener) {
        this.audibleListener = listener;
    }

    public void setPlayButtonListener(View.OnClickListener listener) {
        this.playListener = listener;
    }

    // Tracks horizontal scrolling and reports when a dragged list comes to rest
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only a drag raises the flag; fling and settling states that follow leave it set
            // until idle. A programmatic smooth scroll, such as the one in notifyPromoListChanged,
            // never raises it and so never calls promoListListener back.
            if (!scrolling && newState == RecyclerView.SCROLL_STATE_DRAGGING){
                scrolling = true;
            }
            if (scrolling && newState == RecyclerView.SCROLL_STATE_IDLE){
                scrolling = false;

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int visibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (promoListListener != null) {
                    promoListListener.onChange();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // dx of 120 then -200 gives 120 and then -80, which is clamped to 0.
            scrollOffset += dx;

            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        }
    };

    /**
     * The root view must be a RelativeLayout, or the cast throws ClassCastException when the
     * holder is created.
     */
    public static class ListenLiveViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public Button moreStationsButton;

        public ListenLiveViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layout = (RelativeLayout)(itemView);

            titleText = itemView.findViewById(IdRes.txtTitle);
            moreStationsButton = itemView.findViewById(IdRes.btnMoreStations);
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            RelativeLayout layout = (RelativeLayout)(itemView);

            titleText = itemView.findViewById(IdRes.txtTitle);
        }
    }

    /**
     * The root of each card row layout is the CardView itself, which card refers to for colouring.
     */
    public static class CardRowViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView titleText;
        public FrameLayout buttonLayout;

        public CardRowViewHolder(View itemView) {
            super(itemView);
            card = (CardView)(itemView);

            titleText = itemView.findViewById(IdRes.txtTitle);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Divider rows have nothing to bind; the layout alone draws them.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The row's root must be a LinearLayout for the cast below.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lytRow;
        public ImageView imgShowBack;
        public ImageView imgShow;
        public TextView txtTitle;
        public FrameLayout lytButton;

        public PodcastViewHolder(View itemView) {
            super(itemView);
            lytRow = (LinearLayout)(itemView);

            imgShowBack = itemView.findViewById(IdRes.imgShowBack);
            imgShow = itemView.findViewById(IdRes.imgShow);
            txtTitle = itemView.findViewById(IdRes.txtTitle);
            lytButton = itemView.findViewById(IdRes.lytButton);

        }
    }

    /**
     * The layout manager is built once per holder and reapplied on each bind, so scroll state
     * lives with the holder rather than the adapter.
     */
    public static class ShowHighlightedListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recycler;
        public HighlightedListAdapter showHighlightedAdapter;
        public SpeedLinearLayoutManager highlightedItemsLayoutManager;

        public ShowHighlightedListViewHolder(View itemView) {
            super(itemView);

            recycler = itemView.findViewById(IdRes.recItems);

            highlightedItemsLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
            highlightedItemsLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        }
    }



    /**
     * Built once per holder: layout manager, pager snap and indicator decoration are set up here,
     * so binds only swap the adapter. The snap helper makes flings stop on one page at a time;
     * attaching a second one to the same RecyclerView would throw IllegalStateException.
     */
    public static class PromoTopListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recycler;
        public PageItemAdapter2 promoTopAdapter;
        /**
         * Typed as LinearLayoutManager, which is what notifyPromoListChanged and scrollListener
         * cast to.
         */
        public LinearLayoutManager promoTopLayoutManager;
        public PageIndicatorDecoration decoration;

        public PromoTopListViewHolder(View itemView) {
            super(itemView);

            recycler = itemView.findViewById(IdRes.recItems);

            promoTopLayoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance(), 100);
            promoTopLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

            final androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler);

            int color1 = ListenMainApplication.getInstance().getAppColor();
            int color2 = ListenMainApplication.getInstance().getResources().getColor(ColorRes.white);

            // Indicator colours are the app colour and white, taken once when the holder is built.
            decoration = new PageIndicatorDecoration(color1, color2);
            recycler.addItemDecoration(decoration);
        }
    }


    /**
     * Root must be a ConstraintLayout for the cast below.
     */
    public static class PromoTopViewHolder extends RecyclerView.ViewHolder {
        public ImageView premiumImage;
        public ImageView promoImage;
        public FrameLayout buttonLayout;

        public PromoTopViewHolder(View itemView) {
            super(itemView);
            ConstraintLayout layout = (ConstraintLayout)itemView;

            ImageButton btnClose = itemView.findViewById(IdRes.btnClose);
            premiumImage = itemView.findViewById(IdRes.imgPremium);
            promoImage = itemView.findViewById(IdRes.imgPromo);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Root must be a CardView; the subscribe card inside it is a separate CardView recoloured on
     * bind.
     */
    public static class PremiumViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView infoText;
        public TextView footerText;
        public CardView subscribeCard;
        public TextView buttonTitleText;
        public FrameLayout buttonLayout;

        public PremiumViewHolder(View itemView) {
            super(itemView);
            CardView card = (CardView)(itemView);

            headerText = itemView.findViewById(IdRes.txtPremiumHeader);
            infoText = itemView.findViewById(IdRes.txtPremiumInfo);
            footerText = itemView.findViewById(IdRes.txtPremiumFooter);
            subscribeCard = itemView.findViewById(IdRes.btnSubscribe);
            buttonTitleText = itemView.findViewById(IdRes.txtButtonTitle);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }
    }

    public static class PromoGenericViewHolder extends RecyclerView.ViewHolder {
        public ImageView promoImage;
        public ImageView typeImage;
        public ImageView premiumImage;
        public TextView titleText;
        public TextView infoText;
        public TextView buttonText;
        public FrameLayout buttonLayout;

        public PromoGenericViewHolder(View itemView) {
            super(itemView);
            CardView layout = (CardView)itemView;

            promoImage = itemView.findViewById(IdRes.imgPromo);
            typeImage = itemView.findViewById(IdRes.imgType);
            premiumImage = itemView.findViewById(IdRes.imgPremium);
            titleText = itemView.findViewById(IdRes.txtTitle);
            infoText = itemView.findViewById(IdRes.txtInfo);
            buttonText = itemView.findViewById(IdRes.txtButton);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Holds three separately tappable areas, button 1, button 2 and the whole card, each tagged on
     * bind.
     */
    public static class PromoAudioViewHolder extends RecyclerView.ViewHolder {
        public ImageView promoImage;
        public ImageView typeImage;
        public ImageView premiumImage;
        public TextView titleText;
        public TextView infoText;
        public LinearLayout button1Layout;
        public TextView button1Text;
        public LinearLayout button2Layout;
        public TextView button2Text;
        public FrameLayout buttonLayout;

        public PromoAudioViewHolder(View itemView) {
            super(itemView);
            CardView layout = (CardView)itemView;

            promoImage = itemView.findViewById(IdRes.imgPromo);
            typeImage = itemView.findViewById(IdRes.imgType);
            premiumImage = itemView.findViewById(IdRes.imgPremium);
            titleText = itemView.findViewById(IdRes.txtTitle);
            infoText = itemView.findViewById(IdRes.txtInfo);
            button1Layout = itemView.findViewById(IdRes.lytButton1);
            button1Text = itemView.findViewById(IdRes.txtButton1);
            button2Layout = itemView.findViewById(IdRes.lytButton2);
            button2Text = itemView.findViewById(IdRes.txtButton2);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }
    }

    // Shows the row only when there are audibles to continue, in one or two grid rows
    public final void bindContinueListening(ContinueListeningViewHolder focusedHolder) {
        // This local list shadows the adapter's items field and is requested with audibleLimit.
        ArrayList<AudibleOnDemandItem> items = ListeningManager.getInstance().getAudibles(audibleLimit);

        // Null and empty lists both hide the whole row.
        if (items != null && items.size() > 0) {
            focusedHolder.lytRow.setVisibility(View.VISIBLE);

            // In a horizontal grid the span count is the number of rows: two or more items fill
            // two rows, so 3 items take two rows, while a single item gets one row.
            if (items.size() > 1) {
                focusedHolder.continueListeningLayoutManager.setSpanCount(2);
            } else {
                focusedHolder.continueListeningLayoutManager.setSpanCount(1);
            }

            focusedHolder.continueListeningAdapter.submitList(items);

        } else {
            focusedHolder.lytRow.setVisibility(View.GONE);
        }
    }

    /**
     * Not static, because its constructor reads the adapter's app and listener fields; it can only
     * be created through an adapter instance.
     */
    public class ContinueListeningViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lytRow;
        public TextView txtTitle;
        public TextView btnViewAll;
        public RecyclerView recycler;
        public GridLayoutManager continueListeningLayoutManager;
        public AudibleOnDemandAdapter continueListeningAdapter;

        public ContinueListeningViewHolder(View itemView) {
            super(itemView);
            lytRow = (LinearLayout)(itemView);

            txtTitle = itemView.findViewById(IdRes.txtTitle);
            // Header and button texts are set once here, not on bind.
            txtTitle.setText( app.getLanguageString("home_continue_listening_header") );

            btnViewAll = itemView.findViewById(IdRes.btnViewAll);
            btnViewAll.setText( app.getLanguageString("home_continue_listening_view_all") );
            btnViewAll.setOnClickListener(viewAllListener);

            recycler = itemView.findViewById(IdRes.recItems);

            // Starts with two spans; bindContinueListening switches between one and two.
            continueListeningLayoutManager = new GridLayoutManager(ListenMainApplication.getInstance(), 2);
            continueListeningLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

            recycler.setHasFixedSize(true);
            recycler.setNestedScrollingEnabled(false);
            recycler.setLayoutManager(continueListeningLayoutManager);

            // One adapter per holder, reused across binds; bindContinueListening only submits a
            // new list to it.
            continueListeningAdapter = new AudibleOnDemandAdapter();
            continueListeningAdapter.setAudibleButtonListener(audibleListener);
            continueListeningAdapter.setPlayButtonListener(playListener);

            // Snap helper attached once here, as a second one on the same RecyclerView would
            // throw.
            androidx.recyclerview.widget.PagerSnapHelper snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler);
            recycler.setAdapter(continueListeningAdapter);
        }
    }

    public static class VideoEventViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout headingLayout;
        public ImageView eventImage;
        public ImageView premiumImage;
        public TextView titleText;
        public TextView dateText;
        public LinearLayout streamStatusLayout;
        public TextView streamStatusText;

        public TextView buttonText;
        public LinearLayout liveLayout;
        public CardView buttonCard;
        public FrameLayout buttonLayout;

        /**
         * Null until setItem; update dereferences it, so setItem has to run before any update or
         * timer start.
         */
        public VideoEventItem item = null;

        public ListenMainApplication app = ListenMainApplication.getInstance();

        public VideoEventViewHolder(View itemView) {
            super(itemView);

            headingLayout = itemView.findViewById(IdRes.lytHeading);
            eventImage = itemView.findViewById(IdRes.imgEvent);
            premiumImage = itemView.findViewById(IdRes.imgPremium);
            titleText = itemView.findViewById(IdRes.txtEventTitle);
            dateText = itemView.findViewById(IdRes.txtEventDate);
            streamStatusLayout = itemView.findViewById(IdRes.lytEventStreamStatus);
            streamStatusText = itemView.findViewById(IdRes.txtEventStreamStatus);
            buttonText = itemView.findViewById(IdRes.txtButton);
            liveLayout = itemView.findViewById(IdRes.lytLive);
            buttonCard = itemView.findViewById(IdRes.carButton);
            buttonLayout = itemView.findViewById(IdRes.lytButton);
        }

        public void setItem(VideoEventItem item) {
            this.item = item;
        }

        /**
         * Non-null only between startTimer and stopTimer; update reschedules itself only while it
         * is set.
         */
        public Handler handler = null;

        // Refreshes the event state every 10 seconds while the row is attached
        public void startTimer() {
            // The no-argument Handler binds to the calling thread's Looper, and RecyclerView
            // attach callbacks run on the main thread.
            handler = new Handler();
            // Posts a run 10 seconds ahead and also refreshes at once; each update then posts the
            // next run while the handler exists.
            handler.postDelayed(updateTask, 10000);
            update();
        }

        public void stopTimer() {
            // removeCallbacks drops every pending run of updateTask, and clearing handler stops
            // any update already running from reposting. Must follow startTimer, since handler is
            // dereferenced here.
            handler.removeCallbacks(updateTask);
            handler = null;
        }


        public Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        /**
         * Refreshes heading and stream status, then picks one of three states in order: isPost
         * true hides date and live badge and shows the on-demand label; otherwise isLive true
         * shows the live badge and live label; otherwise the start date and view-event label are
         * shown.
         */
        public void update() {
            VideoManager.getInstance().updateHeading(headingLayout, item);
            VideoManager.getInstance().updateLiveStreamStatus(streamStatusLayout, streamStatusText, item);

            if (item.isPost()) {
                dateText.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
                buttonText.setText(app.getLanguageString("video_watch_on_demand"));
            } else if (item.isLive()) {
                liveLayout.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
                buttonText.setText(app.getLanguageString("video_watch_live"));
            } else {
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(item.getLiveStartAtDate());
                buttonText.setText(app.getLanguageString("video_view_event"));
                liveLayout.setVisibility(View.GONE);
            }

            // Self-rescheduling keeps the refresh running every 10 seconds until stopTimer clears
            // handler.
            if (handler != null) {
                handler.postDelayed(updateTask, 10000);
            }
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder  {
        /**
         * Unit id last loaded into this holder's frame; setupAd compares it with the item's title
         * to decide whether to reload.
         */
        public String adUnitId;
        public FrameLayout lytAd;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);

            // The whole row is the ad frame, so its visibility hides or shows the entire row.
            lytAd = (FrameLayout)itemView;
        }

        /**
         * One listener per holder, so each result toggles only its own frame: shown on load and
         * hidden on failure.
         */
        public AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("AD onAdLoaded()");
                lytAd.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("AD onAdFailedToLoad()");
                lytAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdOpened() { }
        };
    }

    /**
     * Implemented by the owner of the adapter to react when a carousel settles after a drag, for
     * example by calling notifyPromoListChanged.
     */
    public interface PromoListChangeListener {
        public void onChange();
    }


}
