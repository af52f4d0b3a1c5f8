/*
 * Feeds a RecyclerView from a list of PageItems, using each item's type value as the view type so
 * titles and stations get their own layouts and holders. Station rows receive the two listeners
 * stored through the setters, so those setters must run before rows bind for the listeners to
 * reach the cards.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

public class PageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	public ArrayList<PageItem> items;
	public View.OnClickListener stationButtonListener, stationMoreButtonListener;
	
	public PageAdapter2(ArrayList<PageItem> i) {
		items = i;
		ListenMainApplication.getInstance();

	}
	
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * This value comes back as viewType in onCreateViewHolder, so both methods must map the same
	 * PageItemType values to the same holder classes.
	 */
	public int getItemViewType(int position) {
		return items.get(position).type.getValue();
	}

	public void setStationButtonListener(View.OnClickListener listener) {
		stationButtonListener = listener;
	}

	public void setStationMoreButtonListener(View.OnClickListener listener) {
		stationMoreButtonListener = listener;
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PageItem item = items.get(position);
		switch (item.type) {
			case TITLE:
			// TITLE and TITLE_LARGE bind identically, and onCreateViewHolder gives both the same
			// row_title layout, so they render alike.
			case TITLE_LARGE: {
				((ListTitleViewHolder)holder).titleText.setText(item.title);
				break;
			}
			case STATION: {
				((StationViewHolder)holder).setStation(item, stationButtonListener, stationMoreButtonListener);
				break;
			}

			// Item types other than titles and stations get no binding here.
			default:
				break;
		}
	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		
		if (viewType == PageItemType.TITLE.getValue()) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_title, parent, false);
			holder = new ListTitleViewHolder(itemView);
		}
		else if (viewType == PageItemType.TITLE_LARGE.getValue()) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_title, parent, false);
			holder = new ListTitleViewHolder(itemView);
		}

		else if (viewType == PageItemType.STATION.getValue()) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_home_station, parent, false);
			holder = new StationViewHolder(itemView);
		}
		else
			holder = null;
		
		return holder;
	}
	
}
