/*
 * Lets DiffUtil compare show items; two entries are the same item, and unchanged, exactly when
 * equals says so.
 */
package app.api;

import androidx.recyclerview.widget.DiffUtil;

import com.bratebex.listen.model.ShowItem;

public class ShowItemDiffCallback extends DiffUtil.ItemCallback<ShowItem> {
    @Override
    public boolean areItemsTheSame(ShowItem oldItem, ShowItem newItem) {
        // A null on either side counts as different, because instanceof rejects null.
        if (!(oldItem instanceof ShowItem && newItem instanceof ShowItem)) {
            return false;
        }
        return (oldItem.equals(newItem));
    }

    @Override
    public boolean areContentsTheSame(ShowItem oldItem, ShowItem newItem) {
        return areItemsTheSame(oldItem, newItem);
    }

}
