package launch;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.bratebex.listen.model.search.SearchType;

import app.ui.SearchFragment;
import app.ui.SearchResultsFragment;

/**
 * A search result list's "more" row: switches the search pager to the tab of the result type
 * that the row carries as its tag.
 */
public class LoadMoreClickListener implements View.OnClickListener {

    public final SearchResultsFragment fragment;
    public final int action;

    public LoadMoreClickListener(SearchResultsFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // If this list has no SearchFragment parent, or the row's tag is not a SearchType, the
        // click does nothing.
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof SearchFragment && view.getTag() instanceof SearchType) {
            ((SearchFragment) parent).switchPage((SearchType) view.getTag());
        }
    }
}
