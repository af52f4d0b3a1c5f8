/*
 * Shows an options sheet for the on-demand item currently held by the application. The sheet
 * displays the parent show's circular logo, its title and the item info, and offers subscribe, car
 * mode, sleep timer, share and close actions. Setup runs only when the framework is initialised;
 * otherwise the layout appears empty and both item fields stay null, which the subscribe and share
 * handlers check for. Every action except subscribe closes the sheet the same way: hide the root,
 * finish, then suppress the transition. Car mode and sleep timer then open their own screens.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.SubscriptionsManager;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringResources;

import app.launch.PlayerActivity;

import app.api.Analytics;
import app.api.ImageLoader;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.media.Logger;

public class OnDemandMoreActivity extends PlayerActivity {
	
	/**
	 * Both fields are filled in onCreate and stay null when the framework was not initialised.
	 */
	public AudibleOnDemandItem onDemandItem;
	public ShowItem showItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_od_more);

		if (app != null && app.frameworkInitialised) {
			setTitle(listenApp.getLanguageString("access_more_on_demand_page"));

			try {
				// A failure to lock portrait orientation does not stop the rest of the setup.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception _ex) { }
			
			// The cast requires the current on-demand item to be an AudibleOnDemandItem; any other
			// type throws ClassCastException.
			onDemandItem = (AudibleOnDemandItem) listenApp.currentOnDemand;
			// The parent show is looked up by the item's type id and show type.
			showItem = listenApp.showsFeed.getShowItem(onDemandItem.typeId, onDemandItem.getShowType());

			ImageView logo = (ImageView) findViewById(IdRes.imgLogo);

			// If loading the image throws, the logo is left blank.
			try {
				ImageLoader.with(activity)
					.load(showItem.getHighlightedImageUrl())
					.transform(new CircleCrop())
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(logo);
			} catch (Exception ex) {
				logo.setImageBitmap(null);
			}

			((TextView) findViewById(IdRes.txtTitle)).setText(showItem.title);
			((TextView) findViewById(IdRes.txtInfo)).setText(onDemandItem.getInfo());

			TextView txtSubscription = (TextView) findViewById(IdRes.txtSubscription);
			ImageView subscription = (ImageView) findViewById(IdRes.imgSubscription);

			// The initial label and icon match the current subscription, using the same strings
			// and drawables the toggle swaps between.
			if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
				txtSubscription.setText(listenApp.getLanguageString("more_subscribed"));
				txtSubscription.setContentDescription(listenApp.getLanguageString("more_subscribed", "access_suffix_button"));
				subscription.setImageResource(DrawableRes.added_list);
			} else {
				txtSubscription.setText(listenApp.getLanguageString("more_subscribe"));
				txtSubscription.setContentDescription(listenApp.getLanguageString("more_subscribe", "access_suffix_button"));
				subscription.setImageResource(DrawableRes.add_list);
			}

			TextView txtCarMode = (TextView) findViewById(IdRes.txtCarMode);
			txtCarMode.setText(listenApp.getLanguageString("more_car_mode"));
			txtCarMode.setContentDescription(listenApp.getLanguageString("more_car_mode", "access_suffix_button"));

			TextView txtSleepTimer = (TextView) findViewById(IdRes.txtSleepTimer);
			txtSleepTimer.setText(listenApp.getLanguageString("more_sleep_timer"));
			txtSleepTimer.setContentDescription(listenApp.getLanguageString("more_sleep_timer", "access_suffix_button"));

			TextView txtShare = (TextView) findViewById(IdRes.txtShare);
			txtShare.setText(listenApp.getLanguageString("more_share"));
			txtShare.setContentDescription(listenApp.getLanguageString("more_share", "access_suffix_button"));

			ImageView btnClose = (ImageView) findViewById(IdRes.btnClose);
			btnClose.setContentDescription(listenApp.getLanguageString("access_misc_close_button"));
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hiding the root and passing zero animations makes the sheet vanish at once instead
			// of animating out.
			findViewById(IdRes.root).setVisibility(View.GONE);
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroy() {
		Logger.d("onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void applyStationColors() {
		super.applyStationColors();
	}
	
	/**
	 * Left empty, so this sheet shows no now-playing updates.
	 */
	@Override
	public void updateNowPlaying() {
	}
	
	public void onCloseButtonListener(View view) {
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}

	public void onSubscriptionButtonListener(View view) {
		if (showItem == null) return;
		// Logged-in users toggle the subscription in place. Others are sent to LoginActivity with
		// fromSettings set and request code 1234.
		if (listenApp.isUserLoggedIn()) {
			TextView txtSubscription = (TextView) findViewById(IdRes.txtSubscription);
			ImageView subscription = (ImageView) findViewById(IdRes.imgSubscription);
			// The toggle flips the state; for example, a subscribed show is removed and its label
			// reverts to "more_subscribe".
			if (SubscriptionsManager.getInstance().hasSubscription(showItem)) {
				SubscriptionsManager.getInstance().removeSubscription(showItem);
				txtSubscription.setText(listenApp.getLanguageString("more_subscribe"));
				subscription.setImageResource(DrawableRes.add_list);
			} else {
				SubscriptionsManager.getInstance().addSubscription(showItem);
				txtSubscription.setText(listenApp.getLanguageString("more_subscribed"));
				subscription.setImageResource(DrawableRes.added_list);
			}
		} else {
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			loginIntent.putExtra("fromSettings", true);
			startActivityForResult(loginIntent, 1234);
		}
	}

	public void onCarModeButtonListener(View view) {
		Analytics.getInstance().sendEvent("drawer", "car mode", null, 0);
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
		// The sheet finishes before car mode starts, so returning from car mode does not land back
		// here.
		Intent carModeActivityIntent = new Intent(activity, CarModeActivity.class);
		startActivity(carModeActivityIntent);
	}
	
	public void onSleepTimerButtonListener(View view) {
		Analytics.getInstance().sendEvent("drawer", "sleep timer", null, 0);
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
		Intent sleepActivityIntent = new Intent(this, SleepActivity.class);
		startActivity(sleepActivityIntent);
	}

	public void onShareButtonListener(View view) {
		if (onDemandItem == null) return;

		String subject = listenApp.getLanguageString("share_subject");
		// Fills the #APP# placeholder in the subject with the application name.
		subject = subject.replace("#APP#", getString(StringResources.app_name));

		Analytics.getInstance().sendEvent("drawer", "share", onDemandItem.id, 0);

		String message;
		// The message template depends on the item type. A podcast episode fills #TITLE#; a
		// box-set episode also fills #BOX_SET# with the show. Any other item uses the handle
		// template when a handle exists, or the no-handle template otherwise.
		if (onDemandItem.type.equals("podcast_episode")) {
			message = listenApp.getLanguageString("share_podcast_episode");
			message = message.replace("#TITLE#", onDemandItem.getTitle());
		} else if (onDemandItem.type.equals("boxset_episode")) {
			message = listenApp.getLanguageString("share_box_set_episode");
			message = message.replace("#TITLE#", onDemandItem.getTitle());
			message = message.replace("#BOX_SET#", onDemandItem.getShow());
		} else if (onDemandItem.handle != null) {
			message = listenApp.getLanguageString("share_listen_again_show");
			message = message.replace("#HANDLE#", onDemandItem.getHandle());
		} else {
			message = listenApp.getLanguageString("share_listen_again_show_no_handle");
		}

		// #SHOW# comes from the item's own show name when set; otherwise it uses the parent show's
		// title, or an empty string if that is null too.
		if (onDemandItem.show != null) {
			Logger.d("SHA show1: " + ((onDemandItem.show != null) ? onDemandItem.show : ""));
			message = message.replace("#SHOW#", ((onDemandItem.show != null) ? onDemandItem.show : ""));
		} else {
			Logger.d("SHA show2: " + ((showItem.title != null) ? showItem.title : ""));
			message = message.replace("#SHOW#", ((showItem.title != null) ? showItem.title : ""));
		}

		// The smart link goes into the message and is also passed to share separately.
		message = message.replace("#SHUTTLE_LINK#", onDemandItem.getSmartLink());

		listenApp.share(this, subject, message, onDemandItem.getSmartLink());
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}

}
