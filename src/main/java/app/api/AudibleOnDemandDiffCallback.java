/*
 * Tells RecyclerView's DiffUtil when two list entries match; only two AudibleOnDemandItem objects
 * can match, and equals decides both identity and contents.
 */
package app.api;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.AudibleOnDemandItem;

public class AudibleOnDemandDiffCallback extends DiffUtil.ItemCallback<Object> {

    @Override
    public boolean areItemsTheSame(Object oldObject, Object newObject) {
        // Mixed entries, other types and null on either side all count as different.
        if (!(oldObject instanceof AudibleOnDemandItem && newObject instanceof AudibleOnDemandItem)) {
            return false;
        }
        AudibleOnDemandItem oldItem = (AudibleOnDemandItem)oldObject;
        AudibleOnDemandItem newItem = (AudibleOnDemandItem)newObject;
        return (oldItem.equals(newItem));
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return areItemsTheSame(oldItem, newItem);
    }

}
