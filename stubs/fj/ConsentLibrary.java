/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package fj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.PMTab;

import nj.SpConfig;

/**
 * Loads consent messages for one property. With no consent service to ask, every load reports an
 * error to the client, so the app goes on without a consent string.
 */
public class ConsentLibrary {

    private final SpConfig config;
    private Activity activity;
    private final ConsentClient client;

    public ConsentLibrary(SpConfig config, Activity activity, ConsentClient client) {
        this.config = config;
        this.activity = activity;
        this.client = client;
    }

    public void loadMessage() {
        unavailable();
    }

    public void loadMessage(String authId) {
        unavailable();
    }

    public void loadPrivacyManager(String pmId, PMTab tab, CampaignType campaignType) {
        unavailable();
    }

    public void showView(View view) {
        if (activity != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void dispose() {
        activity = null;
    }

    private void unavailable() {
        // Reported inside the load call, before it returns; Sourcepoint's library answers
        // asynchronously.
        client.onError(new IllegalStateException("No consent service for account " + config.accountId + " (" + config.propertyName + ")"));
    }
}
