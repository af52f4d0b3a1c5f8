/*
 * Lets DiffUtil compare page items, counting two entries as the same item, and as unchanged,
 * exactly when equals says so.
 */
package app.api;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

public class PageItemDiffCallback extends DiffUtil.ItemCallback<PageItem> {
    @Override
    public boolean areItemsTheSame(PageItem oldItem, PageItem newItem) {
        // A null on either side counts as different, because instanceof is false for null.
        if (!(oldItem instanceof PageItem && newItem instanceof PageItem)) {
            return false;
        }
        return (oldItem.equals(newItem));
    }

    @Override
    public boolean areContentsTheSame(PageItem oldItem, PageItem newItem) {
        return areItemsTheSame(oldItem, newItem);
    }
}
