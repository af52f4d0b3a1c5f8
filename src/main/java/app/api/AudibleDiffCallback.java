/*
 * Lets RecyclerView's DiffUtil compare on-demand items using equals for both identity and
 * contents, so an item that is no longer equal is treated as a removal plus an insertion.
 */
package app.api;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.AudibleOnDemandItem;

public class AudibleDiffCallback extends DiffUtil.ItemCallback<AudibleOnDemandItem> {

    @Override
    public boolean areItemsTheSame(AudibleOnDemandItem oldItem, AudibleOnDemandItem newItem) {
        boolean b = oldItem instanceof AudibleOnDemandItem && newItem instanceof AudibleOnDemandItem && oldItem.equals(newItem);
        return b;
    }

    @Override
    public boolean areContentsTheSame(AudibleOnDemandItem oldItem, AudibleOnDemandItem newItem) {
        boolean b = areItemsTheSame(oldItem, newItem);
        return b;
    }

}
