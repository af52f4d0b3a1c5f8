/*
 * Caps a highlighted show row's description at two lines when its title takes exactly two lines,
 * and at three lines for any other count.
 */
package app.adapters;

public class MaxLinesRunnable implements Runnable {
	public final ShowsAdapter.HighlightedShowViewHolder holder;

	public MaxLinesRunnable(SearchResultsAdapter owner, ShowsAdapter.HighlightedShowViewHolder holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		if (holder.title.getLineCount() == 2) {
			holder.description.setMaxLines(2);
		} else {
			holder.description.setMaxLines(3);
		}
	}
}
