/*
 * Sends events and screen names to Firebase Analytics through a lazily created singleton. The
 * Firebase handle stays null until setFirebaseAnalyticsEnabled receives "true", so until then
 * sendEvent, the Firebase part of sendPageView and setFirebaseAnalyticsUserId do nothing. Page
 * views still reach the page-view tracker regardless.
 */
package app.api;

import android.os.Bundle;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.welredor.WelredorManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static Analytics instance = null;

    /**
     * Null until enabled; every Firebase call first checks it.
     */
    public FirebaseAnalytics analytics;

    public static Analytics getInstance() {
        if(instance == null)
            instance = new Analytics();
        return instance;
    }

    public void sendEvent(final String category, final String action, final String label, final long value) {

        if(analytics != null){

            // Spaces in the action become underscores to form the event name, e.g. "play radio"
            // becomes "play_radio".
            String event = action.replace(" ", "_");

            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("label", label);
            bundle.putLong("value", value);

            // These two session actions are never logged.
            if(!action.equals("session start") && !action.equals("session duration")){
                bundle.toString();
                analytics.logEvent(event, bundle);
            }
        }

    }

    public void sendPageView(final String action) {

        if(analytics != null && MainActivity.getMainActivityInstance() != null){
            analytics.setCurrentScreen(MainActivity.getMainActivityInstance(), action, null);
        }

        // Welredor is told about the page view even when Firebase is off or there is no
        // MainActivity.
        WelredorManager.getInstance().trackPageView(action);
    }

    /**
     * Joins the parts, e.g. ("/home/", "news") gives "/home/news/".
     */
    public void sendPageView(final String page_1, final String page_2) {
        sendPageView(page_1 + page_2 + "/");
    }

    /**
     * e.g. ("/a/", "b", "c") gives "/a/b/c/".
     */
    public void sendPageView(final String page_1, final String page_2, final String page_3) {
        sendPageView(page_1 + page_2 + "/" + page_3 + "/");
    }

    public void setFirebaseAnalyticsEnabled(String strFirebaseAnalytics) {
        if(strFirebaseAnalytics != null && strFirebaseAnalytics.equalsIgnoreCase("true")){
            // Writes to the static instance rather than this, so getInstance must already have
            // run. A value other than "true" leaves the current state unchanged and never
            // disables.
            instance.analytics = FirebaseAnalytics.getInstance(ListenMainApplication.getInstance().getApplicationContext());
        }
    }

    public void setFirebaseAnalyticsUserId(final String userId) {
        if(analytics != null){
            analytics.setUserId(userId);
        }
    }

}
