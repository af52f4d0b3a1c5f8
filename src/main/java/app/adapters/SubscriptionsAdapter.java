/*
 * Lists subscribed shows and a sort row from PageItems, with the view type taken from each item's
 * PageItemType value. Show rows load artwork, toggle a new-episodes marker and wire tagged open
 * and delete buttons. deleteItem removes a subscription and offers undo through a Snackbar. The
 * adapter keeps its RecyclerView between attach and detach, both as the Snackbar's anchor and to
 * scroll back to the top after list changes. Show holders start and stop a timer as they enter and
 * leave the window.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.PageItemEqualityDiffCallback;
import app.launch.UndoClickListener;
import app.res.IdRes;
import app.res.LayoutRes;

import app.artwork.ArtworkTransform;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.SubscriptionsManager;
import com.google.android.material.snackbar.Snackbar;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

public class SubscriptionsAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {
    public ListenMainApplication app = ListenMainApplication.getInstance();
    public View.OnClickListener       showButtonListener;
    public View.OnClickListener       sortButtonListener;
    public View.OnClickListener       deleteButtonListener;
    /**
     * Holds the item most recently removed by deleteItem. It stays null until the first deletion.
     */
    public PageItem                   deletedItem;
    public RecyclerView               recyclerView;

    public SubscriptionsAdapter() {
        super(new PageItemEqualityDiffCallback());
        this.deletedItem = null;
        // Unlike the show and sort listeners, which the host must set, the delete listener is
        // created here with this adapter and 0.
        this.deleteButtonListener = new ActionClickListener(this, 0);
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored for deleteItem and onCurrentListChanged, and cleared on detach so neither uses a
        // RecyclerView the adapter no longer belongs to.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // Only SHOW and SORT values produce holders; any other view type returns null.
        if (n == PageItemType.SHOW.getValue()) {

            return new ShowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_subscription, viewGroup, false));
        }
        if (n == PageItemType.SORT.getValue()) {
            return new SortViewHolder( LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.row_sort, viewGroup, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        final PageItem pageItem = getCurrentList().get(n);
        if (pageItem.type == PageItemType.SHOW) {
            final ShowViewHolder showViewHolder = (ShowViewHolder)holder;
            // Loads the show's highlighted image through ArtworkTransform with a cross-fade.
            ImageLoader.with(app).load(pageItem.show.getHighlightedImageUrl()).transform(new MultiTransformation(new ArtworkTransform())).transition(DrawableTransitionOptions.withCrossFade()).into(showViewHolder.showImage);
            showViewHolder.titleText.setText(pageItem.show.title.trim());
            showViewHolder.setShow(pageItem.show);
            // Both branches set the marker's visibility, so a recycled row never keeps another
            // show's marker.
            if (app.showsFeed.hasShowNewEpisodes(pageItem.show)) {
                showViewHolder.newActivityImage.setVisibility(View.VISIBLE);
            }
            else {
                showViewHolder.newActivityImage.setVisibility(View.GONE);
            }
            // Only layouts that contain a delete button are wired. Its tag is the whole PageItem,
            // so the delete listener can read both the item and its show.
            if (showViewHolder.deleteButton != null) {
                showViewHolder.deleteButton.setOnClickListener(deleteButtonListener);
                showViewHolder.deleteButton.setTag(pageItem);
                final String replace = app.getLanguageString("access_subscriptions_delete_button").replace("#SHOW#", pageItem.show.getTitle());
                showViewHolder.deleteButton.setContentDescription(replace);
            }
            showViewHolder.buttonLayout.setOnClickListener(showButtonListener);
            // The open button's tag is the show itself, not the PageItem, so showButtonListener
            // receives a show.
            showViewHolder.buttonLayout.setTag(pageItem.show);
            final String replace2 = app.getLanguageString("access_shows_show_button", "access_suffix_button").replace("#SHOW#", pageItem.show.getTitle());
            showViewHolder.buttonLayout.setContentDescription(replace2);
        }
        else if (pageItem.type == PageItemType.SORT) {
            final SortViewHolder sortViewHolder = (SortViewHolder)holder;
            sortViewHolder.root.setOnClickListener(sortButtonListener);
            sortViewHolder.root.setContentDescription(app.getLanguageString("sort_title"));
            // The sort row's title is used as a language-string key, not as display text.
            sortViewHolder.sortText.setText(app.getLanguageString(pageItem.title));
        }
    }

    @Override
    public void onCurrentListChanged(final List<PageItem> list, final List<PageItem> list2) {
        // Scrolls back to the top one second after each list change. Nothing is scheduled if the
        // adapter is detached when a list is submitted.
        if (recyclerView == null) {
            return;
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again because the adapter may be detached during the one-second delay. A
                // fresh RecyclerView.State is passed for the scroll.
                if (SubscriptionsAdapter.this.recyclerView != null) {
                    SubscriptionsAdapter.this.recyclerView.getLayoutManager().smoothScrollToPosition(SubscriptionsAdapter.this.recyclerView, new RecyclerView.State(), 0);
                }
            }
        }, 1000L);
    }

    @Override
    public int getItemViewType(final int n) {
        // Returns the item's PageItemType integer, which onCreateViewHolder matches to a layout.
        return getCurrentList().get(n).type.getValue();
    }

    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        // Pairing this start with the stop on detach limits the timer to visible rows.
        if (holder instanceof ShowViewHolder) {
            ((ShowViewHolder)holder).startNewActivityTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ShowViewHolder) {
            ((ShowViewHolder)holder).stopNewActivityTimer();
        }
    }

    public void setShowButtonListener(final View.OnClickListener showButtonListener) {
        this.showButtonListener = showButtonListener;
    }

    public void setSortButtonListener(final View.OnClickListener sortButtonListener) {
        this.sortButtonListener = sortButtonListener;
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. Otherwise the
     * subscription is removed through SubscriptionsManager and undo is offered. The method
     * requires the adapter to be attached, because the Snackbar anchors to recyclerView.
     */
    public void deleteItem(final int n) {
        if (n >= 0) {
            deletedItem = getCurrentList().get(n);
            deletedItem.toString();
            SubscriptionsManager.getInstance().removeSubscription(deletedItem.show);
            // Duration 0 is Snackbar.LENGTH_LONG.
            final Snackbar make = Snackbar.make(recyclerView, app.getLanguageString("my_list_undo_info"), 0);
            // The undo action receives this adapter and 1; its text colour follows the app colour.
            make.setAction(app.getLanguageString("my_list_undo_button"), new UndoClickListener(this, 1));
            make.setActionTextColor(this.app.getAppColor());
            make.show();
        }
    }

    /**
     * Holder for the sort row; the inflated layout's root must be a RelativeLayout, or
     * construction throws.
     */
    public static class SortViewHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout root;
        public TextView sortText;

        public SortViewHolder(final View view) {
            super(view);
            root = (RelativeLayout) view;
            sortText = (TextView) view.findViewById(IdRes.txtSort);
        }
    }
}
