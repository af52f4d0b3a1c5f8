package app.adapters;

/**
 * Posted after layout so that the title's line count is known.
 */
public class ShowTitleLineRunnable implements Runnable {
    public final ShowRow.HighlightedShowViewHolder holder;

    public ShowTitleLineRunnable(ShowRow adapter, ShowRow.HighlightedShowViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // A title wrapping onto two lines leaves room for one line less of description
        if (ShowTitleLineRunnable.this.holder.titleText.getLineCount() == 2) {
            ShowTitleLineRunnable.this.holder.descriptionText.setMaxLines(2);
            return;
        }
        // Any other line count, including one or three, allows three description lines.
        ShowTitleLineRunnable.this.holder.descriptionText.setMaxLines(3);
    }
}
