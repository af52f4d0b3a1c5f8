/*
 * List adapter that shows media tracks as rows, each with a label and a radio button, and keeps a
 * single selected position. In getView each row's radio button gets its position as a tag. Tapping
 * a row reads that tag back through the row's ViewHolder, stores it as the selection and redraws
 * the list, so only the matching row stays checked. getSelectedTrack returns the track at that
 * position.
 */
package app.cast.tracks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.cast.MediaTrack;

import java.util.ArrayList;
import java.util.List;

import res.Ids;
import res.Layouts;

public class TrackListAdapter extends ArrayAdapter<MediaTrack> implements android.view.View.OnClickListener {
	public final List<MediaTrack> tracks;
	public final Context context;
	
	/**
	 * -1 means no selection, and getSelectedTrack then returns null.
	 */
	public int selectedPosition = -1;
	
	public class ViewHolder {
		public final TextView label;
		public final RadioButton radioButton;
		
		public ViewHolder (TextView label, RadioButton radioButton) {
			this.label = label;
			this.radioButton = radioButton;
		}
	}

	public TrackListAdapter(Context context, int resourceId, List<MediaTrack> tracks, int selectedPosition) {
		// The superclass gets no items; the count and the rows come from the tracks copy instead.
		super(context, resourceId);
		this.context = context;
		// The caller's list is copied, so later changes to it do not alter the rows.
		this.tracks = new ArrayList<MediaTrack>();
		this.tracks.addAll(tracks);
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public int getCount() {
		return (tracks == null)? 0 : tracks.size();
	}
	
	public MediaTrack getSelectedTrack() {
		return (selectedPosition >= 0)? tracks.get(selectedPosition) : null;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(Layouts.tracks_row_layout, parent, false);
			holder = new ViewHolder((TextView) view.findViewById(Ids.text),
					(RadioButton) view.findViewById(Ids.radio));
			view.setTag(holder);
		} else {
			// The holder was stored on the row's tag when the row was first inflated, so recycled
			// rows skip findViewById.
			holder = (ViewHolder) view.getTag();
		}
		
		// Recycled rows are rebound to other positions, so the tag and checked state are reset on
		// every bind.
		holder.radioButton.setTag(position);
		holder.radioButton.setChecked(selectedPosition == position);
		// The whole row is the click target; onClick gets the holder from the row's tag, which is
		// why the holder is set on the row and not on the button.
		view.setOnClickListener(this);
		holder.label.setText(tracks.get(position).getName());
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		selectedPosition = (Integer) holder.radioButton.getTag();
		// The redraw makes getView recompute every visible radio button, leaving only the new
		// selection checked.
		notifyDataSetChanged();
	}
}
