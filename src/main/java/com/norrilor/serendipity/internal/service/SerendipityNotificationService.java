/*
 * Handles notification clicks on the IntentService worker thread. An intent counts only when it
 * has an action, a "click_action" extra equal to 237 and a data URI carrying an
 * "EXTRA_SERENDIPITY_ACTION_ID" query parameter. When all of these hold, it marks that action as
 * dismissed through CacheSync while holding CacheSync.actionLock; any other intent, including
 * null, is ignored.
 */
package com.norrilor.serendipity.internal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;

import common.StringUtils;

/**
 * Background managed serendipity notification handler
 */
public class SerendipityNotificationService extends IntentService {

    public final String tag;

    public SerendipityNotificationService() {
        // IntentService uses this name for its worker thread.
        super("SerendipityNotificationService");
        tag = "SerendipityNotificationService";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        PreferenceStore data;
        Context appContext;

        if (intent != null) {
            String intentAction = intent.getAction();
            Bundle intentExtras = intent.getExtras();

            if (intentExtras != null &&
                    StringUtils.isPresent(intentAction) &&
                    intentExtras.containsKey("click_action")) {
                Uri deepLinkUri = intent.getData();

                if (deepLinkUri != null) {
                    String actionId = deepLinkUri.getQueryParameter("EXTRA_SERENDIPITY_ACTION_ID");
                    if (StringUtils.isPresent(actionId) &&
                            intentExtras.getInt("click_action", 0) == 237) {
                        data = new PreferenceStore(getApplicationContext());
                        appContext = getApplicationContext();
                        // The dismiss write is made while holding CacheSync.actionLock, so it is
                        // serialised with any other code that synchronises on that lock.
                        synchronized (CacheSync.actionLock) {
                            new CacheSync(appContext).markDismiss(actionId, true);
                        }
                    }
                }
            }
        }
    }
}
