/*
 * Shows a list of page items as station rows and title rows. The view type comes from each item's
 * PageItemType value, so onCreateViewHolder and onBindViewHolder agree on the holder class.
 * Station rows load the logo and now-playing image and show a speaker icon only for the station
 * currently playing. Each play button is tagged with its station for the listener set by
 * setStationButtonListener. The adapter holds the list passed to the constructor by reference, so
 * callers that change it must notify the adapter themselves.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.renvolia.framework.player.StreamingApplication;

import java.util.ArrayList;

public class StationPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ListenMainApplication app;
    public ArrayList<PageItem> items;
    public View.OnClickListener stationButtonListener;
    public StationPageAdapter(ArrayList<PageItem> items) {
        this.items = items;
        this.app = ListenMainApplication.getInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {return items.get(position).type.getValue();}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);
        // Types other than TITLE and STATION bind nothing.
        switch (item.type) {
            case TITLE:
                StationTitleViewHolder titleHolder = (StationTitleViewHolder) holder;
                titleHolder.titleText.setText(item.title);
                break;
            case STATION:
                StationViewHolder stationHolder = (StationViewHolder) holder;
                // The logo URL is built by the application from the station code, not read from
                // the item.
                ImageLoader.with(app).load(app.getStationListenBarLogoUrl(item.station.stationCode)).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.stationImage);

                String imageUrl = item.station.getNowPlayingSmallImageUrl();
                if(imageUrl!=null) ImageLoader.with(app).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(stationHolder.nowPlayingIcon);
                // The speaker shows only if this station's code equals the current station's id
                // and the player state is PLAYING. A current station in any other state hides it,
                // like every other row.
                if(app.currentStation!=null && app.currentStation.getId().equals(item.station.stationCode)) {
                    if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING)
                        stationHolder.speakerIcon.setVisibility(View.VISIBLE);
                    else
                        stationHolder.speakerIcon.setVisibility(View.GONE);
                }
                else stationHolder.speakerIcon.setVisibility(View.GONE);

                stationHolder.titleText.setText(item.station.getName());
                stationHolder.subtitleText.setText(item.station.getTrackOrShowInfo());
                // The selected state lets a marquee-ellipsized TextView scroll; an unselected one
                // does not animate.
                stationHolder.subtitleText.setSelected(true);

                stationHolder.playButton.setOnClickListener(stationButtonListener);
                stationHolder.playButton.setHapticFeedbackEnabled(true);
                // The station becomes the tag so the shared listener can tell which row was
                // tapped.
                stationHolder.playButton.setTag(item.station);

                String description = app.getLanguageString("access_home_station_button", "access_suffix_button");
                // Stations with track info switch to a template that also names the track and
                // artist: #TRACK# gets getTrack(), #ARTIST# gets getArtist(), and #STATION# is
                // filled in for either template.
                if(item.station.hasTrackInfo()) {
                    description = app.getLanguageString("access_home_station_with_track_button", "access_suffix_button");
                    description = description.replace("#TRACK#", item.station.getTrack());
                    description = description.replace("#ARTIST#", item.station.getArtist());
                }
                // Uses the stationName field, whereas the visible title uses getName().
                description = description.replace("#STATION#", item.station.stationName);
                stationHolder.playButton.setContentDescription(description);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==PageItemType.TITLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_more_stations_title, parent, false);
            return new StationTitleViewHolder(view);
        }
        else if(viewType==PageItemType.STATION.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_more_stations_station, parent, false);
            return new StationViewHolder(view);
        }
        // Unknown view types return null.
        return null;
    }

    public static class StationTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public StationTitleViewHolder(View itemView) {
            super(itemView);

            // The cast requires the title row's root to be a RelativeLayout.
            RelativeLayout lyt = (RelativeLayout)itemView;
            titleText = itemView.findViewById(IdRes.txtTitle);
        }
    }

    public static class StationViewHolder extends RecyclerView.ViewHolder {
        public ImageView nowPlayingIcon, stationImage, speakerIcon;
        public TextView titleText, subtitleText;
        public FrameLayout playButton;

        public StationViewHolder(View itemView) {
            super(itemView);

            // The cast requires the station row's root to be a CardView.
            CardView root = (CardView)itemView;
            nowPlayingIcon = itemView.findViewById(IdRes.imgNowPlaying);
            stationImage = itemView.findViewById(IdRes.imgStation);
            speakerIcon = itemView.findViewById(IdRes.imgSpeaker);
            titleText = itemView.findViewById(IdRes.txtNowPlayingLine1);
            subtitleText = itemView.findViewById(IdRes.txtNowPlayingLine2);
            playButton = itemView.findViewById(IdRes.lytButton);
        }
    }
    public void setStationButtonListener(View.OnClickListener stationButtonListener) {this.stationButtonListener = stationButtonListener;}

}
