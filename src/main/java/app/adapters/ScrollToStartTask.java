/*
 * Runnable that smooth-scrolls a highlighted list back to its first item; ShowRow posts it with a
 * delay after the first bind.
 */
package app.adapters;

public class ScrollToStartTask implements Runnable
{
    public final ShowRow.HighlightedListViewHolder holder;

    public ScrollToStartTask(ShowRow row, ShowRow.HighlightedListViewHolder holder)
    {
        this.holder = holder;
    }

    public void run()
    {
        this.holder.recyclerView.smoothScrollToPosition(0);
    }
}
