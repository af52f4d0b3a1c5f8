package app.launch;

import android.view.View;

import com.bratebex.listen.model.SubscriptionsManager;

import app.adapters.SubscriptionsAdapter;

/**
 * The undo action of the my-list snackbar: subscribes again to the show that was just removed.
 */
public class UndoClickListener implements View.OnClickListener {

    public final SubscriptionsAdapter adapter;
    public final int action;

    public UndoClickListener(SubscriptionsAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // A second tap finds deletedItem null and does nothing, so the show is added only once.
        if (adapter.deletedItem != null && adapter.deletedItem.show != null) {
            SubscriptionsManager.getInstance().addSubscription(adapter.deletedItem.show);
            adapter.deletedItem = null;
        }
    }
}
