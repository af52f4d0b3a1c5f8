/*
 * Lists season numbers as clickable RecyclerView rows, showing the selected season in black and
 * the rest in grey. Each row's title carries its season as an Integer tag for the shared click
 * listener, and an entry of -1 becomes a blank placeholder row. The adapter reads the caller's
 * list directly. setCurrentSeason changes only the field, so new highlighting appears when rows
 * are next bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

public class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View.OnClickListener clickListener;
    public ListenMainApplication app;
    public ArrayList<Integer> seasons;
    /**
     * Zero by default, so a season list without 0 shows no black row until setCurrentSeason is
     * called.
     */
    public int currentSeason = 0;

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public SeasonViewHolder(View v) {
            super(v);
            // The cast requires the row layout's root to be a RelativeLayout.
            RelativeLayout layout = (RelativeLayout) v;
            SeasonViewHolder.this.titleText = (TextView) v.findViewById(IdRes.txtTitle);
        }
    }

    public SeasonAdapter(ArrayList<Integer> seasons, View.OnClickListener clickListener) {
        SeasonAdapter.this.seasons = seasons;
        SeasonAdapter.this.clickListener = clickListener;
        SeasonAdapter.this.app = ListenMainApplication.getInstance();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unboxing means list entries must not be null, or binding throws NullPointerException.
        int season = SeasonAdapter.this.seasons.get(position).intValue();
        // Entry -1 is bound as an empty row with no tag and no click listener.
        if (season != -1) {
            SeasonViewHolder viewHolder = (SeasonViewHolder) holder;
            StringBuilder sb = new StringBuilder();
            sb.append(SeasonAdapter.this.app.getLanguageString("series"));
            sb.append(" ");
            sb.append(season);
            viewHolder.titleText.setText(sb.toString());
            // For example, with currentSeason 2 the row for 2 shows the "series" language string,
            // a space and 2 in black, while rows 1 and 3 use grey_ccc.
            if (season == SeasonAdapter.this.currentSeason) {
                viewHolder.titleText.setTextColor(SeasonAdapter.this.app.getResources().getColor(ColorRes.black));
            } else {
                viewHolder.titleText.setTextColor(SeasonAdapter.this.app.getResources().getColor(ColorRes.grey_ccc));
            }
            viewHolder.titleText.setOnClickListener(SeasonAdapter.this.clickListener);
            viewHolder.titleText.setTag(Integer.valueOf(season));
        } else {
            SeasonViewHolder viewHolder = (SeasonViewHolder) holder;
            // Clearing the text, colour, listener and tag matters because holders are recycled.
            // Without it, a placeholder bound into a holder that last showed a season would keep
            // that season's text and click behaviour.
            viewHolder.titleText.setText("");
            viewHolder.titleText.setTextColor(SeasonAdapter.this.app.getResources().getColor(ColorRes.grey_ccc));
            viewHolder.titleText.setOnClickListener(null);
            viewHolder.titleText.setTag(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new SeasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_audibles_season, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return SeasonAdapter.this.seasons.size();
    }

    public void setCurrentSeason(int season) {
        SeasonAdapter.this.currentSeason = season;
    }
}
