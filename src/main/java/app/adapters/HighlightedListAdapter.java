/*
 * Binds the items of a horizontal highlighted list. Each PageItem's type value becomes the
 * RecyclerView view type, onCreateViewHolder inflates a small show, small podcast or divider row
 * for that value, and onBindViewHolder fills the matching holder from the item's show. Show and
 * podcast rows are bound the same way and differ only in layout and holder class. Every row shares
 * one click listener, supplied through setShowButtonListener, and each button carries its PageItem
 * as its tag so that listener can tell which show was tapped. Divider rows are created but have no
 * binding step.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;

public class HighlightedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list given to the constructor is held by reference, not copied, so changes the caller
     * makes to it appear here after the usual notify call.
     */
    public ArrayList<PageItem> items;
    public ListenMainApplication app;

    /**
     * Shared by every show and podcast row; until setShowButtonListener is called it is null, and
     * bound buttons get no click handler.
     */
    public View.OnClickListener showButtonListener;

    public HighlightedListAdapter(ArrayList<PageItem> itemList) {
        items = itemList;
        // The application instance is fetched once and serves as the image loader context and as
        // the source of localized strings.
        app = ListenMainApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The enum's integer value is the view type, and onCreateViewHolder compares against these
        // same values, so a new PageItemType only renders once both methods know it.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        // The switch uses the item's type rather than the holder's class. The cast below holds
        // because RecyclerView created this holder from getItemViewType for the same position.
        // SHOW_HIGHLIGHTED_DIVIDER and any other type match no case, so nothing is bound.
        PageItem item = items.get(position);
        switch(item.type) {
            case SHOW_HIGHLIGHTED: {
                SmallShowViewHolder holder = (SmallShowViewHolder)holder_;

                String showImage = item.show.getHighlightedImageUrl();
                // The same highlighted image URL is loaded into both the front and the back image
                // with a cross-fade; when the URL is null neither load starts.
                if(showImage != null){
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showImage);
                    ImageLoader.with(app).load(showImage).transition(DrawableTransitionOptions.withCrossFade()).into(holder.showBackImage);
                }

                // set show title
                holder.titleText.setText(item.show.getHighlightedTitle());
                // set the show button
                holder.button.setOnClickListener(showButtonListener);
                // The PageItem is stored as the tag so the shared listener can recover, through
                // getTag, which show the clicked button belongs to.
                holder.button.setTag(item);

                // The show title serves as the transition name, which keys the back image for a
                // shared-element transition.
                holder.showBackImage.setTransitionName(item.show.getTitle());

                // set the content description
                String desc = app.getLanguageString("access_shows_show_button", "access_suffix_button")
                        .replace("#SHOW#", item.show.getTitle());
                // The description is the localized string for these keys with its #SHOW#
                // placeholder replaced by the show title, so a show titled News gets News wherever
                // #SHOW# stood.
                holder.button.setContentDescription(desc);
                break;
            }

            // Bound exactly like SHOW_HIGHLIGHTED; only the holder class and the inflated layout
            // differ.
            case PODCAST_HIGHLIGHTED: {
                SmallPodcastViewHolder holder = (SmallPodcastViewHolder)holder_;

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
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type not matched below.
        RecyclerView.ViewHolder vh = null;

        if(viewType == PageItemType.SHOW_HIGHLIGHTED.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_highlighted_small, parent, false);
            vh = new SmallShowViewHolder(v);
        } else if(viewType == PageItemType.PODCAST_HIGHLIGHTED.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_podcast_small, parent, false);
            vh = new SmallPodcastViewHolder(v);
        } else if(viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_show_highlighted_divider, parent, false);
            vh = new DividerViewHolder(v);
        }

        // A null holder makes RecyclerView fail, so every type getItemViewType can return needs a
        // branch above.
        return vh;
    }

    /**
     * The listener is read at bind time, so rows bound before this call keep whatever listener was
     * current then.
     */
    public void setShowButtonListener(View.OnClickListener listener) {
        showButtonListener = listener;
    }

    /**
     * Holds the views of a small highlighted show row; the constructor expects the inflated root
     * to be a LinearLayout, and the cast throws ClassCastException otherwise.
     */
    public static class SmallShowViewHolder extends RecyclerView.ViewHolder {
        public ImageView showBackImage;
        public ImageView showImage;
        public TextView titleText;
        public FrameLayout button;

        public SmallShowViewHolder(@NonNull View view) {
            super(view);

            LinearLayout root = (LinearLayout) view;

            this.showBackImage = view.findViewById(IdRes.imgShowBack);
            this.showImage = view.findViewById(IdRes.imgShow);
            this.titleText = view.findViewById(IdRes.txtTitle);
            this.button = view.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Holds the same views as SmallShowViewHolder, but the inflated root must be a CardView for
     * the cast to succeed.
     */
    public static class SmallPodcastViewHolder extends RecyclerView.ViewHolder {
        public ImageView showBackImage;
        public ImageView showImage;
        public TextView titleText;
        public FrameLayout button;

        public SmallPodcastViewHolder(@NonNull View view) {
            super(view);

            CardView cv = (CardView) view;

            this.showBackImage = view.findViewById(IdRes.imgShowBack);
            this.showImage = view.findViewById(IdRes.imgShow);
            this.titleText = view.findViewById(IdRes.txtTitle);
            this.button = view.findViewById(IdRes.lytButton);
        }
    }

    /**
     * Has no fields because divider rows are never bound with data.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
