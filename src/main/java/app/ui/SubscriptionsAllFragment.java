/*
 * Shows the user's show subscriptions in a full-screen list with sorting and swipe-to-delete.
 * pageManager builds the items for the current sort, and the adapter is refilled when the view is
 * created, on resume, on SubscriptionsManager callbacks while the view exists, and when the sort
 * dialog reports a choice. Tapping a show opens its AudiblesFragment on top through MainActivity.
 * The Observer update and the filter callback do nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SubscriptionsAdapter;
import app.adapters.SwipeDeleteCallback;
import app.media.Logger;
import app.res.R;

import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.Sort;
import com.bratebex.listen.model.SubscriptionsAllPageManager;
import com.bratebex.listen.model.SubscriptionsManager;

import java.util.Observable;
import java.util.Observer;

public class SubscriptionsAllFragment extends BaseListenFragment implements Observer, SubscriptionsManager.SubscriptionsListener, SubscriptionsSortDialog.SortClickListener {
    /**
     * Holds the current sort; each refresh takes pageManager.getItems() in that order.
     */
    public SubscriptionsAllPageManager pageManager = new SubscriptionsAllPageManager();
    public RecyclerView recyclerView;
    public SubscriptionsAdapter adapter;

    public View.OnClickListener onCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeFragmentOnTop2();
        }
    };

    /**
     * The fragment registers itself as the dialog's listener, so the chosen sort comes back
     * through onSortClick. The localized title also serves as the fragment tag.
     */
    public View.OnClickListener onSortButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriptionsSortDialog dialog = new SubscriptionsSortDialog();
            dialog.setSubscriptionsSortDialogListener(SubscriptionsAllFragment.this);
            dialog.setTitle(app.getLanguageString("sort_title"));
            dialog.setNewActivity(app.getLanguageString("sort_activity"));
            dialog.setAZ(app.getLanguageString("sort_az"));
            dialog.show(getChildFragmentManager(), app.getLanguageString("sort_title"));
        }
    };

    public View.OnClickListener onShowButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view must carry a ShowItem tag. The host is cast to MainActivity, and
            // nothing opens while host is null.
            ShowItem show = (ShowItem) v.getTag();
            AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
            audiblesFragment.setAnimEnabled(false);
            audiblesFragment.setShow(show);
            if(host != null) {
                ((MainActivity) host).addFragmentOnTopWithFade(audiblesFragment, false);
            }
        }
    };

    public SubscriptionsAllFragment() {
        super();
    }

    /**
     * A static handle to the fragment whose view is alive; onDestroyView clears it.
     */
    public static SubscriptionsAllFragment instance;

    public static SubscriptionsAllFragment getInstance() {
        return instance;
    }

    public static SubscriptionsAllFragment newInstance() {
        SubscriptionsAllFragment result = new SubscriptionsAllFragment();
        Bundle bundle = new Bundle();
        result.setArguments(bundle);
        return result;
    }

    public void scrollToTop() {
        Logger.d("SCR scrollToTop()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_subscriptions_all, container, false);

        app.sendAccessibilityEvent(app.getLanguageString("show_subscriptions"));

        ((ImageButton) rootView.findViewById(R.id.btnClose)).setOnClickListener(onCloseButtonListener);
        ((ImageButton) rootView.findViewById(R.id.btnClose)).setContentDescription(app.getLanguageString("access_misc_close_button", "access_suffix_button"));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recItems);
        setToolbarText(app.getLanguageString("show_subscriptions"));
        adapter = new SubscriptionsAdapter();
        adapter.setShowButtonListener(onShowButtonListener);
        adapter.setSortButtonListener(onSortButtonListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        // Swipe-to-delete works on the same adapter the list shows.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeDeleteCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.submitList(pageManager.getItems());

        // Paired with removeListener in onDestroyView, so subscriptionsUpdated, which uses the
        // adapter, runs only while the view exists.
        SubscriptionsManager.getInstance().addListener(this);

        instance = this;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made while the fragment was hidden show up.
        subscriptionsUpdated();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SubscriptionsManager.getInstance().removeListener(this);

        instance = null;
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void subscriptionsUpdated() {
        adapter.submitList(pageManager.getItems());
    }

    @Override
    public void subscriptionsFilterUpdated() {
    }

    @Override
    public void onSortClick(Sort newSort) {
        // The sort is stored first, so the resubmitted list, and later refreshes, use the new
        // order.
        pageManager.setCurrentSort(newSort);
        adapter.submitList(pageManager.getItems());
    }
}
