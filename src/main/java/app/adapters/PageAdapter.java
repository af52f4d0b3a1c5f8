/*
 * Shows a list of on-demand audibles, with a sort row and dividers, kept by ListAdapter and diffed
 * through PageItemDiffCallback. Rows are typed by each PageItem's type value; audible rows get
 * artwork, play or premium controls and progress, and are greyed out once expired. The adapter
 * keeps the RecyclerView it is attached to, which deleteItem needs for its undo Snackbar and
 * onCurrentListChanged needs for scrolling back to the top. A progress timer runs in each audible
 * holder only while its view is attached to the window, and the bookmarks flag chooses whether
 * deletions go to BookmarkManager or ListeningManager.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.ListeningManager;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.google.android.material.snackbar.Snackbar;

import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.api.PageItemDiffCallback;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;

public class PageAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {

    public ListenMainApplication app;
    public View.OnClickListener audibleButtonListener;
    /**
     * True when the list shows bookmarks; decides which manager deleteItem removes an audible
     * from.
     */
    public boolean bookmarks = false;
    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView, and null
     * otherwise.
     */
    public RecyclerView recyclerView;
    /**
     * Holds the row last passed to deleteItem, and stays set after that call returns.
     */
    public PageItem selectedItem = null;
    public View.OnClickListener optionsButtonListener;
    public View.OnClickListener playButtonListener;
    public View.OnClickListener sortButtonListener;

    public static class SortViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout sortRow;
        public TextView sortText;

        public SortViewHolder(View itemView) {
            super(itemView);
            sortRow = (RelativeLayout)itemView;
            sortText = (TextView)itemView.findViewById(IdRes.txtSort);
        }
    }

    public PageAdapter() {
        super(new PageItemDiffCallback());
        app = ListenMainApplication.getInstance();
    }

    /**
     * Removes the audible at an adapter position from the store chosen by bookmarks and offers an
     * undo Snackbar; negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
     * The displayed list is not changed here, so the row leaves the screen only when a new list is
     * submitted. The row at that position must be an audible, since its onDemand id is read.
     */
    public void deleteItem(int position) {
        if (position >= 0) {
            selectedItem = getCurrentList().get(position);

            if (bookmarks) {
                BookmarkManager.getInstance().deleteBookmarkAudible(selectedItem.onDemand.id);
            } else {
                ListeningManager.getInstance().deleteAudible(selectedItem.onDemand.id);
            }

            //Stop audible if it's playing
            if (app.isOnDemandSelected(selectedItem.onDemand) && app.isOnDemandPlaying() && !app.isOnDemandPaused())
                app.stopOnDemand();

            // The Snackbar is anchored on the attached RecyclerView, so deleteItem needs the
            // adapter to be attached.
            Snackbar snackBar = Snackbar.make(recyclerView, app.getLanguageString("my_list_undo_info"), Snackbar.LENGTH_LONG);
            snackBar.setAction(app.getLanguageString("my_list_undo_button"), new ItemClickListener(this, 0));
            snackBar.setActionTextColor(app.getAppColor());
            snackBar.show();
        }
    }

    // Overrides
    @Override
    public int getItemViewType(int position) {
        // Same type-to-view-type mapping that onCreateViewHolder uses to pick a layout.
        return getCurrentList().get(position).type.getValue();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        PageItem item = getCurrentList().get(position);
        if (item.type == PageItemType.AUDIBLE) {
            OnDemandAudibleViewHolder audibleViewHolder = (OnDemandAudibleViewHolder)holder;
            AudibleOnDemandItem audible = item.onDemand;

            // RoundedCorners takes its radius in pixels, so 16 is not scaled by screen density;
            // CenterCrop runs first so the corners are cut from the cropped image.
            ImageLoader.with(app)
                    .load(audible.imageUrl)
                    .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(audibleViewHolder.artwork);

            audibleViewHolder.titleText.setText(audible.title.trim());
            audibleViewHolder.setAudible(audible);

            // The play button and the premium icon both use playButtonListener and carry the
            // audible as their tag, so one listener serves both.
            audibleViewHolder.playButton.setTag(audible);
            audibleViewHolder.playButton.setOnClickListener(playButtonListener);

            Logger.d("STATE " + audible.title + ": " + app.isAudiblePlaying(audible));

            // Playback controls show when the user is premium or the audible is not premium-only;
            // for example a premium-only audible seen by a non-premium user hides the play button
            // and its background and shows the premium icon instead.
            if (app.isUserPremium() || !audible.isPremiumOnly) {
                audibleViewHolder.playButton.setVisibility(View.VISIBLE);
                audibleViewHolder.playBackground.setVisibility(View.VISIBLE);
                audibleViewHolder.premiumIcon.setVisibility(View.GONE);

                // Show pause or play icon depending on playback state
                if (app.isAudiblePlaying(audible))
                    audibleViewHolder.playButton.setImageResource(DrawableRes.pause_small);
                else
                    audibleViewHolder.playButton.setImageResource(DrawableRes.play_small);
            }
            else {
                audibleViewHolder.playButton.setVisibility(View.GONE);
                audibleViewHolder.playBackground.setVisibility(View.GONE);
                audibleViewHolder.premiumIcon.setVisibility(View.VISIBLE);
            }

            audibleViewHolder.premiumIcon.setTag(audible);
            audibleViewHolder.premiumIcon.setOnClickListener(playButtonListener);

            // A fresh matrix starts as identity; saturation 0 turns expired artwork grey and
            // saturation 1 leaves colors unchanged, which a recycled holder needs after showing an
            // expired row.
            ColorMatrix matrix = new ColorMatrix();

            // Expired rows have the click listener, tag, content description and info text of
            // buttonLayout cleared here, so a recycled holder does not keep those of an earlier row.
            if (audible.isExpired()) {
                // Both text colors are set in each branch so a recycled holder picks up or drops
                // the grey of an expired row.
                int textColor = app.getResources().getColor(ColorRes.grey_777);
                audibleViewHolder.titleText.setTextColor(textColor);
                audibleViewHolder.infoText.setTextColor(textColor);
                audibleViewHolder.infoText.setText("");

                audibleViewHolder.buttonLayout.setOnClickListener(null);
                audibleViewHolder.buttonLayout.setTag(null);
                audibleViewHolder.buttonLayout.setContentDescription(null);

                matrix.setSaturation(0);
                audibleViewHolder.progressBar.setProgress(0);
            }
            else {
                int textColor = app.getResources().getColor(ColorRes.grey_555);
                audibleViewHolder.titleText.setTextColor(textColor);
                audibleViewHolder.infoText.setTextColor(textColor);

                matrix.setSaturation(1);
                Logger.d("STATE " + audible.title + ": " + app.isAudiblePlaying(audible));
                // Fills info text and progress bar for a non-expired audible; expired rows instead
                // get empty text and zero progress above.
                OnDemandProgressBinder.setOnDemandProgress(audibleViewHolder.infoText, audibleViewHolder.progressBar, audible);

                audibleViewHolder.buttonLayout.setOnClickListener(audibleButtonListener);
                audibleViewHolder.buttonLayout.setTag(audible);

                // The #TITLE# placeholder is replaced with the untrimmed title.
                String hint = app.getLanguageString("access_audibles_audible_button", "access_suffix_button").replace("#TITLE#", audible.title);
                audibleViewHolder.buttonLayout.setContentDescription(hint);
            }

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            audibleViewHolder.artwork.setColorFilter(filter);
        }
        else if (item.type == PageItemType.SORT) {
            SortViewHolder sortHolder = (SortViewHolder)holder;
            sortHolder.sortRow.setOnClickListener(sortButtonListener);
            sortHolder.sortRow.setContentDescription(app.getLanguageString("sort_title"));
            // item.title holds a language key here, not display text, and is looked up like the
            // sort_title description.
            sortHolder.sortText.setText(app.getLanguageString(item.title));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_generic_audible, parent, false);
            return new OnDemandAudibleViewHolder(view);
        }
        else if (viewType == PageItemType.SORT.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_sort, parent, false);
            return new PageAdapter.SortViewHolder(view);
        }
        else if (viewType == PageItemType.DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_divider, parent, false);
            return new DividerViewHolder(view);
        }
        // Return null if the item type is not recognized
        return null;
    }

    @Override
    public void onCurrentListChanged(List<PageItem> oldList, List<PageItem> newList) {
        // The scroll check runs 1000 ms later, and recyclerView is read again inside the runnable
        // because the adapter may have been detached meanwhile. Example: deleting one of five rows
        // (5 to 4) scrolls back to position 0, while an update that keeps five rows does not
        // scroll.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recyclerView != null && oldList.size() != newList.size())
                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
            }
        }, 1000);

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Progress timers run only while a holder's view is in the window;
        // onViewDetachedFromWindow stops them, pairing each start with a stop.
        if (holder instanceof OnDemandAudibleViewHolder) {
            OnDemandAudibleViewHolder audibleViewHolder = (OnDemandAudibleViewHolder)holder;
            audibleViewHolder.startProgressTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof OnDemandAudibleViewHolder) {
            OnDemandAudibleViewHolder audibleViewHolder = (OnDemandAudibleViewHolder)holder;
            audibleViewHolder.stopProgressTimer();
        }
    }

    // Setters
    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    public void setBookmarks(boolean bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setOptionsButtonListener(View.OnClickListener optionsButtonListener) {
        this.optionsButtonListener = optionsButtonListener;
    }

    public void setPlayButtonListener(View.OnClickListener playButtonListener) {
        this.playButtonListener = playButtonListener;
    }

    public void setSortButtonListener(View.OnClickListener sortButtonListener) {
        this.sortButtonListener = sortButtonListener;
    }

}
