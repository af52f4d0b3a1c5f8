package app.media2;

import android.view.View;

import app.adapters.SearchResultsAdapter;

/**
 * Delayed UI steps; the kind selects the target: 4 shows the GDPR banner once its slide-in has
 * started, 5 brings a changed search result list back to its top.
 */
public class DelayedRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public DelayedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // kind 4 needs a View as target and kind 5 a SearchResultsAdapter, else run throws
            // ClassCastException.
            case 4:
                ((View) target).setVisibility(View.VISIBLE);
                break;
            case 5:
                SearchResultsAdapter adapter = (SearchResultsAdapter) target;
                // An adapter with no RecyclerView is not scrolled.
                if (adapter.recyclerView != null) {
                    adapter.recyclerView.scrollToPosition(0);
                }
                break;
            // Any other kind does nothing.
            default:
                break;
        }
    }
}
