/*
 * Shows one category of search results (all, stations, podcasts or shows, chosen by searchType)
 * taken from the shared SearchPageManager singleton. The fragment observes the manager from view
 * creation to view destruction; each notification posts a DispatchTask onto the RecyclerView's
 * queue, and onResume calls refresh directly. refresh picks the item list and the localized
 * no-results message for the type, switches between the list and the empty view, and submits the
 * items to the adapter.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ActionClickListener;
import app.adapters.ItemClickListener;
import app.adapters.SearchResultsAdapter;
import app.database.work.DispatchTask;
import launch.LoadMoreClickListener;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.search.SearchPageManager;
import com.bratebex.listen.model.search.SearchType;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SearchResultsFragment extends BaseListenFragment implements Observer {

    public static final int defaultPosition = 0;
    public RecyclerView recyclerView;
    public SearchResultsAdapter adapter;
    public ScrollView emptyView;
    /**
     * Defaults to ALL when the fragment is created without newInstance.
     */
    public SearchType searchType = SearchType.ALL;
    /**
     * Each click listener is built with this fragment and an integer passed straight to its
     * constructor.
     */
    public View.OnClickListener onStationButtonListener = new ActionClickListener(this, 1);
    public View.OnClickListener onShowButtonListener = new ItemClickListener(this, 1);
    public View.OnClickListener onPlayButtonListener = new SearchResultClickListener(this, 0);
    public View.OnClickListener onOptionsButtonListener = new PlayerClickListener(this, 0);
    public View.OnClickListener onMoreButtonListener = new LoadMoreClickListener(this, 2);

    public static SearchResultsFragment newInstance(SearchType searchType) {
        SearchResultsFragment result = new SearchResultsFragment();
        // The type is assigned to the field directly; the arguments Bundle created below is left
        // empty.
        result.searchType = searchType;

        Bundle args = new Bundle();
        result.setArguments(args);

        return result;
    }

    public SearchResultsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_search_list, container, false);

        emptyView = (ScrollView) rootView.findViewById(IdRes.lytEmpty);
        TextView txtInfo1 = (TextView) emptyView.findViewById(IdRes.txtInfo1);
        // Placeholder text shown before refresh chooses a message.
        txtInfo1.setText(app.getLanguageString("search_empty"));

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);
        adapter = new SearchResultsAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); //Leave as vertical, list scrolls vertically
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setAudibleButtonListener(onOptionsButtonListener);
        adapter.setPlayButtonListener(onPlayButtonListener);
        adapter.setStationButtonListener(onStationButtonListener);
        adapter.setShowButtonListener(onShowButtonListener);
        adapter.setLoadMoreButtonListener(onMoreButtonListener);

        // Registered here and removed in onDestroyView, so notifications arrive only while the
        // view exists.
        SearchPageManager.getInstance().addObserver(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SearchPageManager.getInstance().deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume picks up searches made while the fragment was paused.
        refresh();
    }

    public final void refresh() {
        List<PageItem> items = null;
        String latestQuery = SearchPageManager.getInstance().getLatestQuery();
        String emptyMessage = null;

        // Each case chooses its item list and message key, and then puts the latest query in place
        // of "#QUERY#": a template "No stations for #QUERY#" with query "jazz" becomes "No
        // stations for jazz".
        switch (searchType) {
            case ALL: {
                items = SearchPageManager.getInstance().getAllItems();
                emptyMessage = app.getLanguageString("search_no_results");
                emptyMessage = emptyMessage.replace("#QUERY#", latestQuery);
            }
            break;

            case STATIONS: {
                items = SearchPageManager.getInstance().getStationsItems();
                emptyMessage = app.getLanguageString("search_no_stations");
                emptyMessage = emptyMessage.replace("#QUERY#", latestQuery);
            }
            break;

            case PODCASTS: {
                items = SearchPageManager.getInstance().getPodcastsItems();
                emptyMessage = app.getLanguageString("search_no_podcasts");
                emptyMessage = emptyMessage.replace("#QUERY#", latestQuery);
            }
            break;

            case SHOWS: {
                items = SearchPageManager.getInstance().getShowsItems();
                emptyMessage = app.getLanguageString("search_no_shows");
                emptyMessage = emptyMessage.replace("#QUERY#", latestQuery);
            }
            break;
        }

        for (PageItem item : items) {
            item.toString();
        }

        // A non-empty list hides the empty view; an empty one shows it in place of the list.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // An empty query means nothing has been searched yet, so the generic prompt with the
            // app name replaces the no-results text.
            if (latestQuery.length() == 0) {
                // no query entered yet
                emptyMessage = app.getLanguageString("search_empty");
                emptyMessage = emptyMessage.replace("#APP_NAME#", getString(StringResources.app_name));
            }
            TextView txtInfo1 = (TextView) emptyView.findViewById(IdRes.txtInfo1);
            txtInfo1.setText(emptyMessage);
        }

        // The list is submitted even when empty, so the adapter drops the previous results.
        adapter.submitList(items);
    }

    @Override
    public void update(Observable o, Object arg) {
        // recyclerView.post queues the task on the UI thread, because the manager can notify from
        // whatever thread changed it.
        recyclerView.post(new DispatchTask(this, 1));
    }
}
