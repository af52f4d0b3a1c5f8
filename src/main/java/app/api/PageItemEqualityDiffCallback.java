/*
 * Lets DiffUtil compare page items purely by equals for identity and contents, without the
 * instanceof check that PageItemDiffCallback applies.
 */
package app.api;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.PageItem;

public class PageItemEqualityDiffCallback extends DiffUtil.ItemCallback<PageItem> {
    @Override
    public boolean areItemsTheSame(PageItem oldItem, PageItem newItem) {
        return (oldItem.equals(newItem));
    }

    @Override
    public boolean areContentsTheSame(PageItem oldItem, PageItem newItem) {
        return areItemsTheSame(oldItem, newItem);
    }
}
