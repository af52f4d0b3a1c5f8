/*
 * Holds a list title row's text view, found by IdRes.txtTitle; the row's root view must be a
 * RelativeLayout, or the constructor's cast throws.
 */
package app.adapters;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;

public class ListTitleViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public ListTitleViewHolder(View itemView) {
        super(itemView);

        RelativeLayout lyt = (RelativeLayout)itemView;
        titleText = itemView.findViewById(IdRes.txtTitle);
    }
}
