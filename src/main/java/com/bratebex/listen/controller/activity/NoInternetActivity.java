/*
 * Shows a no-internet screen with an info message and an exit button. Texts come from the
 * application's language strings when its instance exists, and from string resources otherwise.
 * While the screen is alive, a connection-error audio message plays: it starts in onCreate and
 * stops in onDestroy. The back key and the exit button both clear the framework flag, broadcast
 * the clear-stack action and finish.
 */
package com.bratebex.listen.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratebex.listen.controller.ListenMainApplication;

import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import app.media.Logger;

import app.font.FontCache;

public class NoInternetActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_no_internet);
		// These fonts must be registered before the typeface lookups below.
		FontCache.addTypeface(getApplicationContext(), "Montserrat-SemiBold.ttf");
		FontCache.addTypeface(getApplicationContext(), "Montserrat-Regular.ttf");
		TextView info = (TextView) findViewById(IdRes.txtNoInternet);
		Button exit = (Button) findViewById(IdRes.btnExit);
		
		ListenMainApplication listenApp = ListenMainApplication.getInstance();
		if (listenApp != null) {
			setTitle(listenApp.getLanguageString("access_no_internet_page"));
			info.setText(listenApp.getLanguageString("no_internet_info"));
			info.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
			exit.setText(listenApp.getLanguageString("no_internet_exit_button"));
			exit.setTypeface(FontCache.getTypeface(getString(StringResources.font_400_weight)));
		} else {
			setTitle(StringResources.access_no_internet_page);
			info.setText(StringResources.no_internet_info);
			exit.setText(StringResources.no_internet_exit_button);
		}
		
		// Audio starts only when an application instance exists; the matching stop in onDestroy
		// repeats the same check.
		if (listenApp != null)
			listenApp.playConnectionErrorAudioMessage();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// The audio stop runs after the superclass teardown, once per destruction.
		super.onDestroy();
		ListenMainApplication listenApp = ListenMainApplication.getInstance();
		if (listenApp != null)
			listenApp.stopConnectionErrorAudioMessage();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The exit path runs first, and the key still goes to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			onExitButtonListener(null);
		return super.onKeyDown(keyCode, event);
	}
	
	public void onExitButtonListener(View view) {
		// Marks the framework uninitialised before broadcasting the action and finishing.
		ListenMainApplication.getInstance().frameworkInitialised = false;
		Intent intent = new Intent();
	    intent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
	    sendBroadcast(intent);
		finish();
	}

}
