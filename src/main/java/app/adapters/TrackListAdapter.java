/*
 * Shows a tracklist of page items as title rows and track rows, through ListAdapter with
 * PageItemEqualityDiffCallback computing changes between submitted lists. Track rows show artwork,
 * title, artist and a formatted time. While on screen, their holders poll the playback position to
 * flag the track now playing. After every list change, the attached RecyclerView scrolls back to
 * the top one second later. For that, onAttachedToRecyclerView must have set the field before any
 * list is submitted.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.api.PageItemEqualityDiffCallback;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.TracklistItem;

import java.util.List;

public class TrackListAdapter extends ListAdapter<PageItem, RecyclerView.ViewHolder> {
    public ListenMainApplication app;
    public View.OnClickListener audibleButtonListener;
    /**
     * Non-null only between attach and detach.
     */
    public RecyclerView recyclerView;

    public TrackListAdapter() {
        super(new PageItemEqualityDiffCallback());
        app = ListenMainApplication.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses PageItemType values, which onCreateViewHolder maps to TRACK and TITLE rows.
        return getCurrentList().get(position).type.getValue();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<PageItem> previousList, @NonNull List<PageItem> currentList) {
        // Every change schedules the scroll to position 0, with no comparison of the two lists.
        recyclerView.postDelayed(new Runnable(){
            @Override
            public void run() {
                RecyclerView v = recyclerView;
                // Checked again when the task runs, since a detach during the second may have
                // cleared the field.
                if(v!=null) {
                    v.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                }
            }
        }, 1000);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = getCurrentList().get(position);
        PageItemType type = item.type;
        if(type==PageItemType.TRACK) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;
            TracklistItem track = item.track;
            // Center-crops the track image, then rounds its corners by 16 pixels, and crossfades
            // it in once loaded.
            ImageLoader.with(app).load(track.nowPlayingSmallImage).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(trackHolder.trackImage);
            trackHolder.titleText.setText(track.nowPlayingTrack.trim());
            trackHolder.infoText.setText(track.nowPlayingArtist);
            track.toString();
            track.getStartHoursMinsSecs();
            trackHolder.durationText.setText(track.getStartHoursMinsSecs());
            // The holder keeps the track so its timer can compare the playback position with the
            // track's start and end.
            trackHolder.setTrack(track);
        }
        else if(type==PageItemType.TITLE) {
            TrackTitleViewHolder titleHolder = (TrackTitleViewHolder) holder;
            titleHolder.titleText.setText(item.title);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==PageItemType.TRACK.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_track, parent, false);
            return new TrackViewHolder(view);
        }
        else if(viewType==PageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_track_title, parent, false);
            return new TrackTitleViewHolder(view);
        }
        // Unknown view types give null.
        return null;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Each attach starts a timer that the matching detach stops; stopping a holder that was
        // never started would fail on its null handler.
        if(holder instanceof TrackViewHolder) ((TrackViewHolder)holder).startNowPlayingTimer();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if(holder instanceof TrackViewHolder) ((TrackViewHolder)holder).stopNowPlayingTimer();
    }

    public static class TrackTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TrackTitleViewHolder(View itemView) {
            super(itemView);

            RelativeLayout lyt = (RelativeLayout)itemView;
            // The cast requires the title row's root to be a RelativeLayout.
            titleText = (TextView)itemView.findViewById(IdRes.txtTitle);
        }
    }

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {this.audibleButtonListener = audibleButtonListener;}
}
