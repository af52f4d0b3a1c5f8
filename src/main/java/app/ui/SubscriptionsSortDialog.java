/*
 * Shows a bottom sheet offering two subscription sort orders. The caller sets the title, both
 * labels and the listener before showing it. Each tap dismisses the sheet and then reports
 * Sort.NEW_ACTIVITY or Sort.AZ to the listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.Sort;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SubscriptionsSortDialog extends BottomSheetDialogFragment {

    public static SubscriptionsSortDialog newInstance() {
        return new SubscriptionsSortDialog();
    }

    /**
     * The only way a choice leaves the dialog; it receives one Sort value per tap.
     */
    public interface SortClickListener {
        void onSortClick(Sort sort);
    }

    public View rootView;
    /**
     * Read once in onCreateView, so these strings must be set before the view is created; a null
     * shows no text.
     */
    public String title = null;
    public String newActivityLabel = null;
    public String azLabel = null;

    /**
     * Must be set before a tap, because both click handlers call it without a null check.
     */
    public SortClickListener subscriptionsSortDialogListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.fragment_subscriptions_sort, container, false);

        // title
        TextView txtTitle = (TextView) rootView.findViewById(IdRes.txtTitle);
        txtTitle.setText(title);

        TextView txtNewActivity = (TextView) rootView.findViewById(IdRes.txtNewActivity);
        txtNewActivity.setText(newActivityLabel);
        txtNewActivity.setOnClickListener(onNewActivityButtonListener);

        TextView txtAZ = (TextView) rootView.findViewById(IdRes.txtAZ);
        txtAZ.setText(azLabel);
        txtAZ.setOnClickListener(onAZButtonListener);

        return rootView;
    }

    public View.OnClickListener onNewActivityButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before notifying, so the listener runs after the sheet has been asked to
            // close.
            SubscriptionsSortDialog.this.dismiss();
            subscriptionsSortDialogListener.onSortClick(Sort.NEW_ACTIVITY);
        }
    };

    public View.OnClickListener onAZButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SubscriptionsSortDialog.this.dismiss();
            subscriptionsSortDialogListener.onSortClick(Sort.AZ);
        }
    };

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNewActivity(String newActivityLabel) {
        this.newActivityLabel = newActivityLabel;
    }

    public void setAZ(String azLabel) {
        this.azLabel = azLabel;
    }

    public void setSubscriptionsSortDialogListener(SortClickListener subscriptionsSortDialogListener) {
        this.subscriptionsSortDialogListener = subscriptionsSortDialogListener;
    }

}
