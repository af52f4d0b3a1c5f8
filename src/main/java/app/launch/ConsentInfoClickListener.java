package app.launch;

import android.view.View;

import com.bratebex.listen.controller.activity.MainActivity;

import app.ui.BrowserFragment;

/**
 * The GDPR banner's text: opens the privacy policy in the in-app browser, as the settings
 * screen's privacy button does.
 */
public class ConsentInfoClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int action;

    public ConsentInfoClickListener(MainActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        String privacyUrl = activity.listenApp.getPrivacyUrl();
        // A null URL, or one that does not start with "http", does nothing; the prefix also admits
        // https.
        if (privacyUrl != null && privacyUrl.startsWith("http")) {
            BrowserFragment browserFragment = BrowserFragment.newInstance();
            browserFragment.setUrl(privacyUrl);
            browserFragment.setTitle(activity.listenApp.getLanguageString("settings_account_privacy"));
            // The policy page goes on top of the current screen with a fade.
            activity.addFragmentOnTopWithFade(browserFragment, true);
        }
    }
}
