/*
 * Runnable that reapplies ShowRow's saved horizontal offset to a highlighted list, zeroing the
 * offset first so the scroll listener rebuilds it.
 */
package app.adapters;

public class ScrollRestoreTask implements Runnable
{
    public final ShowRow.HighlightedListViewHolder holder;

    public ScrollRestoreTask(ShowRow row, ShowRow.HighlightedListViewHolder holder)
    {
        this.holder = holder;
    }

    public void run()
    {
        int dx = ShowRow.scrollOffset;
        ShowRow.scrollOffset = 0;
        this.holder.recyclerView.scrollBy(dx, 0);
    }
}
