/*
 * Adapts a list of PageItems into the rows of a shows page: titles, a sign-in button, single shows
 * and podcasts, video events, and rows that each nest a horizontal RecyclerView of highlighted
 * shows or video events. getItemViewType maps an item's type to its integer value,
 * onCreateViewHolder inflates the layout and holder for that value, and onBindViewHolder switches
 * on the item's type to fill that holder. Click handling goes to three listeners set from outside;
 * showButtonListener is also passed on to each new HighlightedListAdapter. Two static fields,
 * shared by every instance and by ScrollRestoreTask, keep a highlighted list's horizontal position
 * across rebinds: the first bind animates from item 1 back to the start, and later binds restore
 * the accumulated offset. Video event rows start and stop their timers as they attach to and
 * detach from the window.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoManager;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import app.api.ImageLoader;
import app.res.ColorRes;
import app.res.DimenIds;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class ShowRow extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so it is shared by every ShowRow and survives the adapter being recreated. It is
     * true until the first highlighted list bind, and this class only ever clears it.
     */
    public static boolean initialScrollPending = true;
    /**
     * Horizontal pixel offset of the highlighted list. scrollListener adds to it and
     * ScrollRestoreTask consumes it. Being static, one value serves every highlighted list row of
     * every instance.
     */
    public static int scrollOffset = 0;

    public ArrayList<PageItem> items;
    public ListenMainApplication app;

    public View.OnClickListener showButtonListener;
    public View.OnClickListener signInButtonListener;
    public View.OnClickListener videoEventButtonListener;

    // keeps the horizontal scroll offset of the highlighted list, never below zero
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);

            // dx is positive when scrolling toward later items, so the sum tracks distance from
            // the start; scrolling 200 and then -50 leaves 150.
            scrollOffset += dx;

            // A jump such as scrollToPosition(1) reports no dx, so the smooth scroll back to item
            // 0 that follows reports negative dx with nothing to offset it; the clamp holds the
            // sum at zero instead.
            if(scrollOffset < 0)
            {
                scrollOffset = 0;
            }
        }
    };

    public ShowRow(ArrayList<PageItem> itemList) {
        // The list is kept by reference, not copied.
        items = itemList;
        // The application instance supplies colors, resources, premium status and localized
        // strings during binding.
        app = ListenMainApplication.getInstance();
    }

    /**
     * Returns the column stored on the item at position; like the other lookups, it throws for a
     * position outside items.
     */
    public int getItemColumn(int position) {
        return items.get(position).column;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The integer value of the item's type is the view type, and onCreateViewHolder matches
        // against the same values.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        // The holder arriving here was created from getItemViewType for this position, so each
        // cast below matches the item's type. A type with no case is left unbound.
        PageItem item = items.get(position);
        switch(item.type) {
            case TITLE:
            case TITLE_LARGE:
            case TITLE_NO_PADDING: {
                // All three title types share TitleViewHolder and differ only in the layout
                // inflated for them.
                PageItemAdapter.TitleViewHolder holder = (PageItemAdapter.TitleViewHolder)holder_;

                holder.titleText.setText(item.title);
                break;
            }

            case SIGN_IN_BUTTON: {
                SignInViewHolder holder = (SignInViewHolder)holder_;

                // item.title must be non-null because it is trimmed before display.
                String signInBack = item.title;
                // The card takes the app's background color.
                holder.cardView.setCardBackgroundColor(app.getAppBackgroundColor());
                holder.title.setText(signInBack.trim());

                // The sign-in listener is attached to the title text view rather than to the
                // holder's button field.
                holder.title.setOnClickListener(signInButtonListener);
                break;
            }

            case SHOW: {
                ShowViewHolder holder = (ShowViewHolder)holder_;

                // Both images get the same URL with a cross-fade; when the URL is null neither
                // load starts.
                String showImage = item.show.getImageUrl();
                if(showImage != null){
                   ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);
                   ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showBackImage);
                }

                // set show title
                holder.titleText.setText(item.show.getTitle());
                // The shadow radius, x and y offsets and color all come from resources.
                holder.titleText.setShadowLayer(app.getResources().getDimension(DimenIds.text_shadow_radius),
                        app.getResources().getDimension(DimenIds.text_shadow_dx),
                        app.getResources().getDimension(DimenIds.text_shadow_dy),
                        app.getResources().getColor(ColorRes.shadow_color));
                // set the show button
                holder.button.setOnClickListener(showButtonListener);
                // The PageItem is the tag the shared listener reads to find the tapped show.
                holder.button.setTag(item);

                // The show title doubles as the transition name for a shared-element transition
                // from the back image.
                holder.showBackImage.setTransitionName(item.show.getTitle());

                // show/hide premium icon
                holder.premiumImage.setVisibility(item.show.isPremiumOnly ? View.VISIBLE : View.GONE);

                // set the content description
                String desc = app.getLanguageString("access_shows_show_button", "access_suffix_button")
                        .replace("#SHOW#", item.show.getTitle());
                // The description is the localized string for the keys with #SHOW# replaced by the
                // title, so a show titled Morning Show has that title wherever #SHOW# appears.
                holder.button.setContentDescription(desc);
                break;
            }

            case SHOW_HIGHLIGHTED: {
                HighlightedShowViewHolder holder = (HighlightedShowViewHolder)holder_;

                String showImage = item.show.getHighlightedImageUrl();
                if(showImage != null){
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showBackImage);
                }

                // set show title
                holder.titleText.setText(item.show.getTitle());
                // set description
                holder.descriptionText.setText(item.show.getDescription());

                // Posted, so ShowTitleLineRunnable runs on the UI thread after this bind returns,
                // with the new title already set.
                holder.titleText.post(new ShowTitleLineRunnable(this, holder));

                // set the show button
                holder.button.setOnClickListener(showButtonListener);
                holder.button.setTag(item);

                holder.showBackImage.setTransitionName(item.show.getTitle());

                // show/hide premium icons
                holder.premiumTitleImage.setVisibility((item.show.isPremiumOnly && !app.isUserPremium()) ? View.VISIBLE : View.GONE);
                // For a premium-only show exactly one icon is visible: the title icon for a user
                // without premium, the other icon for a premium user. Both stay hidden for other
                // shows.
                holder.premiumImage.setVisibility((item.show.isPremiumOnly && app.isUserPremium()) ? View.VISIBLE : View.GONE);

                // set the content description
                String desc = app.getLanguageString("access_shows_show_button", "access_suffix_button")
                        .replace("#SHOW#", item.show.getTitle());
                holder.button.setContentDescription(desc);
                break;
            }

            case SHOW_HIGHLIGHTED_LIST:
            // Show and podcast highlighted lists are bound identically; the nested adapter picks
            // the small row for each of its items.
            case PODCAST_HIGHLIGHTED_LIST: {
                HighlightedListViewHolder holder = (HighlightedListViewHolder)holder_;

                // Rebinding reuses the holder's own layout manager. The content size is declared
                // fixed, and nested scrolling is turned off so this inner list does not pass its
                // scrolls to a nested-scrolling parent.
                holder.recyclerView.setHasFixedSize(true);
                holder.recyclerView.setNestedScrollingEnabled(false);
                holder.recyclerView.setLayoutManager(holder.layoutManager);
                // setOnScrollListener replaces any earlier listener, so rebinding a recycled
                // holder does not stack copies of scrollListener.
                holder.recyclerView.setOnScrollListener(scrollListener);

                // A new adapter is created on every bind, which puts the inner list back at its
                // first item; that is why the saved offset has to be restored below.
                holder.adapter = new HighlightedListAdapter(item.highlightedItems);
                holder.adapter.setShowButtonListener(showButtonListener);
                holder.recyclerView.setAdapter(holder.adapter);

                // only scroll on first bind
                if(initialScrollPending) {
                    // Jumps to item 1 without animation; 1000 ms later ScrollToStartTask
                    // smooth-scrolls back to item 0, giving a visible slide toward the start.
                    holder.layoutManager.scrollToPosition(1);
                    // Cleared at once so every later bind of any highlighted list takes the
                    // restore branch.
                    initialScrollPending = false;

                    // then smooth scroll to start
                    holder.recyclerView.postDelayed(new ScrollToStartTask(this, holder), 1000);
                } else {
                    // Posted, so the restore runs after this bind rather than against a list that
                    // has not laid out its new adapter. ScrollRestoreTask zeroes scrollOffset
                    // before calling scrollBy, and scrollListener adds the scrolled dx back. An
                    // offset of 300 becomes 0 and then 300 again after scrollBy(300, 0), rather
                    // than 600.
                    holder.recyclerView.post(new ScrollRestoreTask(this, holder));
                }
                break;
            }

            case PODCAST: {
                PodcastViewHolder holder = (PodcastViewHolder)holder_;

                // PODCAST uses the highlighted image URL and highlighted title, the same as
                // PODCAST_HIGHLIGHTED; nothing loads when the URL is null.
                String showImage = item.show.getHighlightedImageUrl();
                if(showImage != null){
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showBackImage);
                }

                // set show title
                holder.titleText.setText(item.show.getHighlightedTitle());
                // set the show button
                holder.button.setOnClickListener(showButtonListener);
                // The PageItem is the tag that identifies the tapped podcast to the shared
                // listener.
                holder.button.setTag(item);

                holder.showBackImage.setTransitionName(item.show.getTitle());

                // set the content description
                String desc = app.getLanguageString("access_shows_show_button", "access_suffix_button")
                        .replace("#SHOW#", item.show.getTitle());
                holder.button.setContentDescription(desc);
                break;
            }

            case PODCAST_HIGHLIGHTED: {
                // PODCAST_HIGHLIGHTED uses the same holder, layout and binding as PODCAST.
                PodcastViewHolder holder = (PodcastViewHolder)holder_;

                String showImage = item.show.getHighlightedImageUrl();
                if(showImage != null){
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showBackImage);
                }

                // set show title
                holder.titleText.setText(item.show.getHighlightedTitle());
                // set the show button
                holder.button.setOnClickListener(showButtonListener);
                holder.button.setTag(item);

                holder.showBackImage.setTransitionName(item.show.getTitle());

                // set the content description
                String desc = app.getLanguageString("access_shows_show_button", "access_suffix_button")
                        .replace("#SHOW#", item.show.getTitle());
                holder.button.setContentDescription(desc);
                break;
            }

            case VIDEO_EVENT_LIST: {
                EventCarouselViewHolder holder = (EventCarouselViewHolder)holder_;

                // Unlike the highlighted list, the event carousel gets no scroll listener, so its
                // position is neither saved nor restored across rebinds.
                holder.recyclerView.setHasFixedSize(true);
                holder.recyclerView.setNestedScrollingEnabled(false);
                holder.recyclerView.setLayoutManager(holder.layoutManager);

                // A new VideoEventAdapter2 is built on every bind from the item's event list and
                // given the shared event listener.
                holder.eventAdapter = new VideoEventAdapter2(item.videoEventItems);
                holder.eventAdapter.setEventButtonListener(videoEventButtonListener);
                holder.recyclerView.setAdapter(holder.eventAdapter);

                break;
            }

            case VIDEO_EVENT: {
                HomeAdapter.VideoEventViewHolder holder = (HomeAdapter.VideoEventViewHolder)holder_;

                // VideoManager fills the heading layout from this event.
                VideoManager.getInstance().updateHeading(holder.headingLayout, item.videoEventItem);

                // set event image
                ImageLoader.with(app).load(item.videoEventItem.getImageHeroSmallUrl())
                        .transition(DrawableTransitionOptions.withCrossFade()).into(holder.eventImage);

                // show/hide premium icon
                holder.premiumImage.setVisibility(item.videoEventItem.isPremiumOnly ? View.VISIBLE : View.GONE);

                // set event title
                holder.titleText.setText(item.videoEventItem.getTitle());

                // update is called after setItem, so this bind's event is already stored in the
                // holder when update runs.
                holder.setItem(item.videoEventItem);
                holder.update();

                // set highlight colour
                holder.buttonCard.setCardBackgroundColor(item.videoEventItem.getHighlightColor());

                // set the event button
                holder.buttonLayout.setOnClickListener(videoEventButtonListener);
                // The tag is the video event itself, not the PageItem, so videoEventButtonListener
                // reads an event object from getTag.
                holder.buttonLayout.setTag(item.videoEventItem);

                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for a view type with no branch below; RecyclerView cannot use a null holder,
        // so every type getItemViewType can return needs a branch.
        RecyclerView.ViewHolder vh = null;

        if(viewType == PageItemType.TITLE.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_title, parent, false);
            vh = new PageItemAdapter.TitleViewHolder(v);
        } else if(viewType == PageItemType.TITLE_LARGE.getValue()) {
            // TITLE_LARGE inflates row_title_no_padding, while TITLE_NO_PADDING inflates
            // row_title_no_bottom_padding.
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_title_no_padding, parent, false);
            vh = new PageItemAdapter.TitleViewHolder(v);
        } else if(viewType == PageItemType.TITLE_NO_PADDING.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_title_no_bottom_padding, parent, false);
            vh = new PageItemAdapter.TitleViewHolder(v);
        } else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_sign_in, parent, false);
            vh = new SignInViewHolder(v);
        } else if (viewType == PageItemType.SHOW.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show, parent, false);
            vh = new ShowViewHolder(v);
        } else if(viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_highlighted, parent, false);
            vh = new HighlightedShowViewHolder(v);
        } else if(viewType == PageItemType.SHOW_HIGHLIGHTED_LIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_highlighted_list, parent, false);
            vh = new HighlightedListViewHolder(v);
        } else if(viewType == PageItemType.PODCAST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_podcast, parent, false);
            vh = new PodcastViewHolder(v);
        } else if(viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            // PODCAST_HIGHLIGHTED shares row_podcast and PodcastViewHolder with PODCAST.
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_podcast, parent, false);
            vh = new PodcastViewHolder(v);
        } else if(viewType == PageItemType.PODCAST_HIGHLIGHTED_LIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_highlighted_list, parent, false);
            // Both highlighted list types inflate the same list row and holder.
            vh = new HighlightedListViewHolder(v);
        } else if(viewType == PageItemType.VIDEO_EVENT.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_home_video_featured_event, parent, false);
            vh = new HomeAdapter.VideoEventViewHolder(v);
        } else if(viewType == PageItemType.VIDEO_EVENT_LIST.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_video_event_list, parent, false);
            vh = new EventCarouselViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Timers run only while a video event row is attached: they start on attach and stop on
        // detach, so a row off the window has none running.
        if(holder instanceof HomeAdapter.VideoEventViewHolder) {
            ((HomeAdapter.VideoEventViewHolder) holder).startTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if(holder instanceof HomeAdapter.VideoEventViewHolder) {
            ((HomeAdapter.VideoEventViewHolder) holder).stopTimer();
        }
    }

    /**
     * Listeners are read at bind time, so the setters should be called before the list binds. Rows
     * already bound, including nested highlighted adapters created earlier, keep the previous
     * listener.
     */
    public void setShowButtonListener(View.OnClickListener listener) {
        showButtonListener = listener;
    }

    public void setSignInButtonListener(View.OnClickListener listener) {
        signInButtonListener = listener;
    }

    public void setVideoEventButtonListener(View.OnClickListener listener) {
        this.videoEventButtonListener = listener;
    }

    /**
     * The constructor requires the inflated root to be a CardView; otherwise the cast throws
     * ClassCastException.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {
        public ImageView showBackImage;
        public ImageView premiumImage;
        public TextView titleText;
        public ImageView showImage;
        public FrameLayout button;

        public ShowViewHolder(@NonNull View v) {
            super(v);
            CardView cv = (CardView)v;

            this.showBackImage = v.findViewById(IdRes.imgShowBack);
            this.showImage = v.findViewById(IdRes.imgShow);
            this.premiumImage = v.findViewById(IdRes.imgPremium);
            this.titleText = v.findViewById(IdRes.txtTitle);
            this.button = v.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Holds both premium icons; onBindViewHolder shows at most one of them, depending on the
     * user's premium status.
     */
    public static class HighlightedShowViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView showBackImage;
        public ImageView showImage;
        public ImageView premiumImage;
        public ImageView premiumTitleImage;
        public TextView titleText;
        public TextView descriptionText;
        public FrameLayout button;

        public HighlightedShowViewHolder(@NonNull View v) {
            super(v);

            this.root = v;
            this.showBackImage = v.findViewById(IdRes.imgShowBack);
            this.showImage = v.findViewById(IdRes.imgShow);
            this.premiumImage = v.findViewById(IdRes.imgPremium);
            this.premiumTitleImage = v.findViewById(IdRes.imgPremiumTitle);
            this.titleText = v.findViewById(IdRes.txtTitle);
            this.descriptionText = v.findViewById(IdRes.txtDescription);
            this.button = v.findViewById(IdRes.lytButton);
        }
    }

    /**
     * The layout manager is created once per holder, with the application context and a horizontal
     * orientation, and is reattached on every bind.
     */
    public static class HighlightedListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public SpeedLinearLayoutManager layoutManager;
        public HighlightedListAdapter adapter;

        public HighlightedListViewHolder(@NonNull View v) {
            super(v);

            this.recyclerView = v.findViewById(IdRes.recItems);

            this.layoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
            this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        }
    }

    /**
     * Serves both PODCAST and PODCAST_HIGHLIGHTED rows; the root must be a CardView or the
     * constructor's cast throws.
     */
    public static class PodcastViewHolder extends RecyclerView.ViewHolder {
        public ImageView showBackImage;
        public ImageView showImage;
        public TextView titleText;
        public FrameLayout button;

        public PodcastViewHolder(@NonNull View view) {
            super(view);

            CardView cv = (CardView) view;

            this.showBackImage = view.findViewById(IdRes.imgShowBack);
            this.showImage = view.findViewById(IdRes.imgShow);
            this.titleText = view.findViewById(IdRes.txtTitle);
            this.button = view.findViewById(IdRes.lytButton);
        }
    }

    /**
     * The root view itself is the card whose background color the bind sets, so it must be a
     * CardView.
     */
    public static class SignInViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView title;
        public FrameLayout button;

        public SignInViewHolder(@NonNull View v) {
            super(v);

            this.cardView = (CardView)v;
            this.title = v.findViewById(IdRes.txtTitle);
            this.button = v.findViewById(IdRes.lytButton);
        }
    }
}
