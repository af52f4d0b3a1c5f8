/*
 * Lists region stations from maps holding "name" and "id" entries, one card row per map. Each bind
 * paints the card with the shared button color, shows the name, and attaches the shared listener
 * with the id as its tag. The color and listener setters do not refresh rows, so they take effect
 * only on rows bound afterwards, while setLocation swaps the list and rebinds everything.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;
import java.util.Map;

public class RegionStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	public ArrayList<Map<String, String>> locations;
	public View.OnClickListener stationButtonListener;
	public int stationButtonColor;

	public static class RegionStationHolder extends RecyclerView.ViewHolder {
		public CardView card;
		public TextView nameText;
		public FrameLayout buttonLayout;

		public RegionStationHolder(View view) {
			super(view);
			// The inflated root is cast directly, so the row layout's root must be a CardView.
			this.card = (CardView)view;
			this.nameText = (TextView) view.findViewById(IdRes.txtRegion);
			this.buttonLayout = (FrameLayout) view.findViewById(IdRes.lytButton);
		}
	}

	public RegionStationAdapter(ArrayList<Map<String, String>> locations) {
    	this.locations = locations;
	}

	@Override
	public int getItemCount() {
		return locations.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(LayoutRes.row_region_station, parent, false);
		RegionStationHolder hl = new RegionStationHolder(view);
		return hl;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		RegionStationHolder holder = (RegionStationHolder)viewHolder;
		Map<String, String> loc = locations.get(position);

		holder.card.setCardBackgroundColor(stationButtonColor);

		holder.nameText.setText(loc.get("name"));

		holder.buttonLayout.setOnClickListener(stationButtonListener);
		// The station id travels in the tag so one listener can serve every row.
		holder.buttonLayout.setTag(loc.get("id"));
	}

	public void setLocation(ArrayList<Map<String, String>> loc) {
		locations = loc;
		// Without this notify the RecyclerView would keep showing rows from the old list.
		notifyDataSetChanged();
	}

	public void setStationButtonColor(int color) {
		stationButtonColor = color;
	}

	public void setStationButtonListener( View.OnClickListener listener) {
		stationButtonListener = listener;
	}

}
