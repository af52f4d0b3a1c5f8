/*
 * Holder for divider rows, which carry no bound data.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerViewHolder extends RecyclerView.ViewHolder
{
    public DividerViewHolder(final View view) {
        super(view);
    }
}
