/*
 * Dispatches a stored action when its alarm fires. A worker thread accepts only the notification
 * action that carries an action id, looks the action up in ActionDatabase under the shared actions
 * lock and passes it to ActionDispatcher. BootCompletedReceiver builds the intents this receiver
 * expects.
 */
package com.norrilor.serendipity.internal.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;

import app.analytics.storage.PreferenceStore;

import actionstore.ActionDatabase;
import actionstore.CacheSync;

import app.notification.ActionDispatcher;

import common.StringUtils;

/**
 * Handles notification alarms by dispatching the stored action.
 */
public class SerendipityAlarmReceiver extends BroadcastReceiver {

    public static final String TAG = "SerendipityAlarmReceiver";

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Thread notificationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String action = intent.getAction();
                // Broadcasts with no action, or with any other action, are ignored without
                // touching the database.
                if (!StringUtils.hasText(action)) {
                    return;
                }

                // Look up the stored action by its id and dispatch it.
                if (action.equals("com.norrilor.serendipity.internal.NOTIFICATION") && intent.hasExtra
                        ("EXTRA_SERENDIPITY_ACTION_ID")) {

                    String actionId = intent.getStringExtra("EXTRA_SERENDIPITY_ACTION_ID");
                    final PreferenceStore store = new PreferenceStore(context);

                    ContainerAction actionToDispatch;
                    synchronized (CacheSync.ACTIONS_LOCK) {
                        // A null result, for an id the database does not return, dispatches
                        // nothing. Dispatch runs after the lock is released, so the lock covers
                        // only the read.
                        actionToDispatch = new ActionDatabase(context).getAction(actionId);
                    }
                    if (actionToDispatch != null) {
                        ActionDispatcher dispatcher = new ActionDispatcher(context, store);
                        dispatcher.dispatch(actionToDispatch);
                    }
                }
            }
        });
        notificationThread.start();
    }
}
