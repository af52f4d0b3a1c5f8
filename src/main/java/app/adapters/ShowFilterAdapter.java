/*
 * Shows subscribed shows as filter toggles in a ListAdapter: tapping a row adds or removes its
 * show from SubscriptionsManager's filter set and restyles the row at once, while onBindViewHolder
 * applies the same styling from the stored state. A filtered show is drawn desaturated at half
 * opacity with an unselected dot; an unfiltered one at full color and opacity. While attached to
 * the window each row rechecks once a second whether its show has new episodes. After every list
 * change the adapter waits one second and scrolls back to the first row if it is still attached to
 * a RecyclerView.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.ShowItemDiffCallback;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;

import app.artwork.ArtworkTransform;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.MultiTransformation;

import java.util.List;

/**
 * The Show Filter Adapter
 */
public class ShowFilterAdapter extends ListAdapter<ShowItem, RecyclerView.ViewHolder> {

    /**
     * Fetched once when the adapter is created and used during binding for strings and the feed.
     */
    public ListenMainApplication app = ListenMainApplication.getInstance();
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; the delayed
     * scroll runs only while it is set.
     */
    public RecyclerView recyclerView = null;

    /**
     * Show Filter View Holder
     */
    public static class ShowFilterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by startNewActivityTimer and cleared by stopNewActivityTimer.
         */
        public ListenMainApplication app = null;

        /**
         * Assigned at the end of each bind; the click listener and the timer both act on whatever
         * show this holds.
         */
        public ShowItem show = null;

        public FrameLayout button;
        public ImageView showImage;
        public ImageView newActivityIcon;
        public TextView titleText;

        public Handler handler = null;

        /**
         * Built once per holder and reading the show field at click time, so it follows recycling
         * without being reattached.
         */
        public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorMatrix matrix = new ColorMatrix();
                // Toggles membership: removing restores saturation 1 and alpha 255, adding sets
                // saturation 0.25 and alpha 128 of 255, about half opacity.
                if (SubscriptionsManager.getInstance().hasSubscriptionFilter(show)) {
                    SubscriptionsManager.getInstance().removeSubscriptionFilter(show);
                    matrix.setSaturation(1);
                    newActivityIcon.setImageResource(DrawableRes.circle_new_activity);
                    showImage.setImageAlpha(255);
                    String contentDescription = app.getLanguageString("access_subscriptions_filter_off_button", "access_suffix_button");
                    contentDescription = contentDescription.replace("#SHOW#", show.title);
                    // The description uses the same keys as onBindViewHolder for the new state,
                    // with "#SHOW#" replaced by the show title.
                    button.setContentDescription(contentDescription);
                } else {
                    SubscriptionsManager.getInstance().addSubscriptionFilter(show);
                    matrix.setSaturation(0.25f);
                    newActivityIcon.setImageResource(DrawableRes.circle_new_activity_unselected);
                    showImage.setImageAlpha(128);
                    String contentDescription = app.getLanguageString("access_subscriptions_filter_on_button", "access_suffix_button");
                    contentDescription = contentDescription.replace("#SHOW#", show.title);
                    button.setContentDescription(contentDescription);
                }
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                // The matrix is applied as a color filter on top of the alpha change, so a
                // filtered show looks both faded and grey.
                showImage.setColorFilter(filter);
            }
        };

        /**
         * One Runnable per holder, so removeCallbacks cancels all of its pending posts.
         */
        public Runnable newActivityUpdater = new Runnable() {
            @Override
            public void run() {
                updateNewActivity();
            }
        };

        /**
         * Show Filter View Holder
         * @param view the view
         */
        public ShowFilterViewHolder(View view) {
            super(view);

            button = view.findViewById(IdRes.lytButton);
            // The click listener is attached once here rather than on each bind.
            button.setOnClickListener(onShowButtonListener);

            showImage = view.findViewById(IdRes.imgShow);
            newActivityIcon = view.findViewById(IdRes.imgNewActivity);
            titleText = view.findViewById(IdRes.txtShow);
        }

        /**
         * Start New Activity Timer
         */
        public void startNewActivityTimer() {
            app = ListenMainApplication.getInstance();
            // A Handler built without a Looper runs on the calling thread's looper, the thread
            // that attaches the view.
            handler = new Handler();
            handler.postDelayed(newActivityUpdater, 1000L);
            // Refreshes at once instead of waiting a second.
            updateNewActivity();
        }

        /**
         * Stop New Activity Timer
         */
        public void stopNewActivityTimer() {
            app = null;
            // Cancels pending updates and ends the loop begun in startNewActivityTimer.
            handler.removeCallbacks(newActivityUpdater);
            handler = null;
        }

        /**
         * Update New Activity
         */
        public final void updateNewActivity() {
            // Before the first bind there is no show to check, but the loop is still rescheduled.
            if (show != null) {
                if (app.showsFeed.hasShowNewEpisodes(show)) {
                    newActivityIcon.setVisibility(View.VISIBLE);
                } else {
                    newActivityIcon.setVisibility(View.GONE);
                }
            }

            // Rescheduling itself makes the check repeat every 1000 ms until stopped.
            handler.postDelayed(newActivityUpdater, 1000L);
        }

    } // end of ShowFilterViewHolder class

    /**
     * Show Filter Adapter
     */
    public ShowFilterAdapter() {
        // ShowItemDiffCallback decides which rows change when a new list is submitted.
        super(new ShowItemDiffCallback());
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is the same kind, so a single view type is returned for all positions.
        return PageItemType.SHOW.getValue();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShowFilterViewHolder showViewHolder = (ShowFilterViewHolder) holder;
        // Items come from the ListAdapter's current list, not a list held by this class.
        final ShowItem show = getCurrentList().get(position);

        String imageUrl = show.getHighlightedImageUrl();
        // The highlighted image goes through ArtworkTransform and fades in when loaded.
        ImageLoader.with(app).load(imageUrl)
                .transform(new MultiTransformation(new ArtworkTransform()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(showViewHolder.showImage);

        ColorMatrix matrix = new ColorMatrix();
        // Same styling rule as the click listener, applied from stored filter state so a recycled
        // row shows its own show's state.
        if (SubscriptionsManager.getInstance().hasSubscriptionFilter(show)) {
            matrix.setSaturation(0.25f);
            showViewHolder.newActivityIcon.setImageResource(DrawableRes.circle_new_activity_unselected);
            showViewHolder.showImage.setImageAlpha(128);
            String contentDescription = app.getLanguageString("access_subscriptions_filter_on_button", "access_suffix_button");
            contentDescription = contentDescription.replace("#SHOW#", show.title);
            showViewHolder.button.setContentDescription(contentDescription);
        } else {
            matrix.setSaturation(1);
            showViewHolder.newActivityIcon.setImageResource(DrawableRes.circle_new_activity);
            showViewHolder.showImage.setImageAlpha(255);
            String contentDescription = app.getLanguageString("access_subscriptions_filter_off_button", "access_suffix_button");
            contentDescription = contentDescription.replace("#SHOW#", show.title);
            showViewHolder.button.setContentDescription(contentDescription);
        }
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        showViewHolder.showImage.setColorFilter(filter);

        showViewHolder.titleText.setText(show.title);

        // Assigned before the new-episode check so the click listener and timer act on this show.
        showViewHolder.show = show;
        // Sets the dot now rather than waiting for the first timer tick.
        if (app.showsFeed.hasShowNewEpisodes(show)) {
            showViewHolder.newActivityIcon.setVisibility(View.VISIBLE);
        } else {
            showViewHolder.newActivityIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every row uses the row_show_filter layout.
        View view = inflater.inflate(LayoutRes.row_show_filter, parent, false);
        return new ShowFilterViewHolder(view);
    }

    @Override
    public void onCurrentListChanged(@NonNull List<ShowItem> previousList, @NonNull List<ShowItem> currentList) {
        // One second after a list change, scroll back to the first row. Nothing is scheduled while
        // the adapter is detached, and the null check runs again inside the delay because the
        // adapter may have been detached by then.
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null) {
                    // An empty RecyclerView.State is passed because the layout manager call
                    // requires one; position 0 is the first row.
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
            }
        }, 1000);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clearing the reference stops any later scroll request from being scheduled or run.
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Only attached rows poll for new episodes.
        if (holder instanceof ShowFilterViewHolder) {
            ((ShowFilterViewHolder) holder).startNewActivityTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Must pair with the attach call, since the stop method uses the handler made at start.
        if (holder instanceof ShowFilterViewHolder) {
            ((ShowFilterViewHolder) holder).stopNewActivityTimer();
        }
    }

} // end of ShowFilterAdapter class
