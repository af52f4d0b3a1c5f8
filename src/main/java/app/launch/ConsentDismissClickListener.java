package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.MainActivity;

/**
 * The GDPR banner's dismiss button: records the consent, then slides the banner away.
 */
public class ConsentDismissClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final View layout;

    public ConsentDismissClickListener(MainActivity activity, View layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        // Consent is written and saved before the banner is hidden.
        activity.listenApp.settings.set("gdprConsent", true);
        activity.listenApp.settings.save();
        // Cleared before hiding, so the activity no longer counts the banner as shown.
        activity.gdprConsentShown = false;
        activity.hideGdprConsent(layout);
    }
}
