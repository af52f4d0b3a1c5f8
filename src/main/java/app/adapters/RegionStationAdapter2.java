/*
 * Shows a list of StationItem objects as RecyclerView rows, each with a logo, a name and a region
 * label. All rows share one click listener on their button layout. Each bind stores the row's
 * station as that layout's tag, so the listener can tell which station was tapped. The listener is
 * read at bind time, so setStationButtonListener has to run before rows bind; rows bound earlier
 * keep a null listener until they are bound again.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.StationItem;

import java.util.ArrayList;

public class RegionStationAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View.OnClickListener stationButtonListener;
    /**
     * Holds the caller's list itself, not a copy. getItemCount and onBindViewHolder read it
     * directly, so changes to it show only after the adapter is notified.
     */
    public ArrayList<StationItem> stations;
    public ListenMainApplication app;

    public static class RegionStationViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoImage;
        public TextView nameText;
        public TextView regionText;
        public FrameLayout buttonLayout;

        public RegionStationViewHolder(View v) {
            super(v);
            // The cast means the inflated row root must be a RelativeLayout, or construction
            // throws ClassCastException.
            RelativeLayout rootView = (RelativeLayout) v;
            RegionStationViewHolder.this.logoImage = (ImageView) v.findViewById(IdRes.imgStation);
            RegionStationViewHolder.this.nameText = (TextView) v.findViewById(IdRes.txtStation);
            RegionStationViewHolder.this.regionText = (TextView) v.findViewById(IdRes.txtRegion);
            RegionStationViewHolder.this.buttonLayout = (FrameLayout) v.findViewById(IdRes.lytButton);
        }
    }

    public RegionStationAdapter2(ArrayList<StationItem> stations) {
        RegionStationAdapter2.this.stations = stations;
        RegionStationAdapter2.this.app = ListenMainApplication.getInstance();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RegionStationViewHolder viewHolder = (RegionStationViewHolder) holder;
        StationItem station = (StationItem) RegionStationAdapter2.this.stations.get(position);
        ImageLoader.with(RegionStationAdapter2.this.app).load(station.getLogoUrl()).into(viewHolder.logoImage);
        viewHolder.nameText.setText(station.getRootAttribute("name"));
        viewHolder.regionText.setText(station.getName());
        viewHolder.buttonLayout.setOnClickListener(RegionStationAdapter2.this.stationButtonListener);
        // The tag carries the bound station so the shared listener can read it from the clicked
        // view. Rebinding a recycled holder overwrites the previous station.
        viewHolder.buttonLayout.setTag(station);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new RegionStationViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_settings_region_station, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return RegionStationAdapter2.this.stations.size();
    }

    public void setStationButtonListener(View.OnClickListener listener) {
        RegionStationAdapter2.this.stationButtonListener = listener;
    }
}
