package app.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;

/**
 * Holds the view holder of a show row in the search results (row_search_show).
 */
public class ShowsAdapter {

    public static class HighlightedShowViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView premiumIcon;
        public ImageView premiumTitleIcon;
        public TextView title;
        public TextView description;
        public View button;

        /**
         * Each view is looked up once per holder, not on every bind. An id missing from the row
         * layout leaves its field null.
         */
        public HighlightedShowViewHolder(View v) {
            super(v);
            this.image = v.findViewById(IdRes.imgShow);
            this.premiumIcon = v.findViewById(IdRes.imgPremium);
            this.premiumTitleIcon = v.findViewById(IdRes.imgPremiumTitle);
            this.title = v.findViewById(IdRes.txtTitle);
            this.description = v.findViewById(IdRes.txtDescription);
            this.button = v.findViewById(IdRes.lytButton);
        }
    }
}
