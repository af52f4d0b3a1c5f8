/* Stand-in for the Sourcepoint consent library (cmplibrary, not served): no consent service behind it. */
package fj;

import android.view.View;

import com.sourcepoint.cmplibrary.model.exposed.ActionType;

import org.json.JSONObject;

import xj.ConsentData;

public interface ConsentClient {
    void onAction(View view, ActionType actionType);
    void onConsentReady(ConsentData consentData);
    void onError(Throwable error);
    void onMessageReady(JSONObject message);
    void onUIFinished(View view);
    void onUIReady(View view);
}
