/*
 * Holds a row containing a nested list: it finds the inner RecyclerView in the item view and
 * builds a horizontal SpeedLinearLayoutManager from the application context, while eventAdapter
 * starts out null.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.view.SpeedLinearLayoutManager;

import app.res.IdRes;

public class EventCarouselViewHolder extends RecyclerView.ViewHolder {

    public RecyclerView recyclerView;
    public VideoEventAdapter eventAdapter;
    public SpeedLinearLayoutManager layoutManager;

    public EventCarouselViewHolder(View itemView) {
        super(itemView);
        recyclerView = (RecyclerView) itemView.findViewById(IdRes.recItems);
        layoutManager = new SpeedLinearLayoutManager(ListenMainApplication.getInstance());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
    }
}
