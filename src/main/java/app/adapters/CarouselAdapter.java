/*
 * Shows a looping row of round images, one per station or show, from an untyped list kept by
 * ListAdapter and diffed by AudibleOnDemandDiffCallback. The adapter reports a near-endless item
 * count and folds each adapter position back onto the current list by remainder, so scrolling
 * never reaches an end. Each bind loads a station logo URL from the application, or a show's
 * highlighted image, circle-cropped with a cross-fade into one row layout.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationListItem;

import app.api.AudibleOnDemandDiffCallback;
import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;

public class CarouselAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {

    public static class CarouselItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public CarouselItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView)itemView.findViewById(IdRes.imgCarousel);
        }
    }

    public ListenMainApplication app;

    /**
     * The application singleton is fetched once here because every bind needs it, both for the
     * image loader and for station logo URLs.
     */
    public CarouselAdapter() {
        super(new AudibleOnDemandDiffCallback());

        app = ListenMainApplication.getInstance();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty current list binds nothing, which also keeps the remainder below from dividing
        // by zero; items that are neither stations nor shows are skipped as well.
        if (getCurrentList().size() > 0) {
            // Positions wrap around the list to make the carousel endless
            Object item = getItem(position % getCurrentList().size());
            if (item instanceof StationListItem) {
                CarouselItemViewHolder carouselHolder = (CarouselItemViewHolder) holder;
                StationListItem station = (StationListItem) item;
                station.toString();

                ImageLoader.with(app)
                        .load(app.getStationListenBarLogoUrl(station.stationCode))
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(carouselHolder.image);
            } else if (item instanceof ShowItem) {
                CarouselItemViewHolder carouselHolder = (CarouselItemViewHolder) holder;
                ShowItem show = (ShowItem) item;
                ImageLoader.with(app)
                        .load(show.getHighlightedImageUrl())
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(carouselHolder.image);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE positions let the row scroll almost without limit; onBindViewHolder
        // folds each one back, so with three items position 7 shows item 7 % 3 = 1.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so onCreateViewHolder ignores viewType and always builds a
        // CarouselItemViewHolder, which the casts in onBindViewHolder rely on.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_carousel, parent, false);
        return new CarouselItemViewHolder(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
