/*
 * Shows a confirmation screen after account setup: onCreate colours the background, sets the title
 * and fills in the message from the launching intent's "successInfo" extra. Back is swallowed, so
 * the only way on is the start-listening button, which brings the main activity forward and
 * finishes this one.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

public class SuccessActivity extends PlayerActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_success);
        // Without an initialised framework, the layout keeps its default text and colour.
        if ((app != null) && app.frameworkInitialised) {
            findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());
            setTitle(listenApp.getLanguageString("access_account_setup_success_page"));
            final Bundle extras = getIntent().getExtras();
            ((TextView) findViewById(IdRes.txtSuccess)).setText(extras.getString("successInfo"));
            ((Button) findViewById(IdRes.btnStartListening)).setText(listenApp.getLanguageString("success_start_listening_button"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed by returning true without calling the superclass, so it cannot lead
        // back to the setup screens from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is set up on every resume, not only at creation.
        onActionBarInit();
    }

    @Override
    public void tintProgressBars() {
        // Replaces the base tinting with a log line only, so no progress bar is tinted on this
        // screen.
        Logger.d("tint()");
    }

    public void onStartListeningButtonListener(final View view) {
        // The target class comes from listenApp, so this screen names no main activity itself.
        final Intent intent = new Intent(activity, listenApp.getMainActivityClass());
        // REORDER_TO_FRONT brings an existing main activity forward instead of stacking a new
        // copy; this screen closes, so Back on the main screen doesn't come back to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

}
