/*
 * Shows a portrait promo screen for a live video event, filling an image, title, description and a
 * coloured button from the VideoEventItem in the intent. Tapping the button gives the item's link
 * to DeepLinkManager, asks MainActivity to handle the resulting deep link, then broadcasts the
 * clear-stack action. The activity registers the inherited stackClearReceiver for that same action
 * in onCreate and unregisters it in onDestroy. Back closes the screen with no transition
 * animation.
 */
package com.bratebex.listen.controller.activity;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.api.ImageLoader;
import app.launch.PlayerActivity;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.model.DeepLink;
import com.bratebex.listen.model.DeepLinkManager;
import com.bratebex.listen.model.video.VideoEventItem;

public class VideoPromoActivity extends PlayerActivity {

	public static final int noValue = 0;
	public VideoEventItem eventItem;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// The layout is set before the framework check so the screen has content even on the early
		// return.
		setContentView(LayoutRes.activity_video_promo);

		// If the application framework has not initialised, stop here
		if (app == null || !app.frameworkInitialised) {
			return;
		}

		// Set the screen orientation
		try {
			// Any exception is ignored, leaving the default orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    } catch (Exception e) {
	    }

	    Intent intent = getIntent();
	    Bundle bundle = intent.getExtras();
		// When no event item is present the views keep their layout defaults but the receiver is
		// still registered.
		eventItem = (VideoEventItem) bundle.getSerializable("videoEventItem");
	    if (eventItem != null)  {
	    	eventItem.toString();
	    	
	    	ImageView imgEvent = (ImageView) findViewById(IdRes.imgEventPromo);
			ImageLoader.with(app)
					.load(eventItem.livePopupImageHero)
					.transition(withCrossFade())
					.into(imgEvent);

	    	final TextView txtTitle = (TextView) this.findViewById(IdRes.txtEventPromoTitle);
	    	txtTitle.setText(eventItem.livePopupTitle);
	    	final TextView txtDescription = (TextView) this.findViewById(IdRes.txtEventPromoDescription);
	    	txtDescription.setText(eventItem.livePopupDescription);

			final CardView carEventButton = findViewById(IdRes.carButton);

	    	final FrameLayout lytEventButton = (FrameLayout) this.findViewById(IdRes.lytButton);
	    	final TextView txtEventButton = (TextView) this.findViewById(IdRes.txtButton);
	    	txtEventButton.setText(eventItem.livePopupButtonText);
	    	// The item is stored as the button's tag so onLinkListener reads it from the clicked
	    	// view.
	    	lytEventButton.setTag(eventItem);
	    	lytEventButton.setOnClickListener(onLinkListener);
			carEventButton.setCardBackgroundColor(eventItem.getHighlightColor());
	    }

		// Setup the stack broadcast receivers
		IntentFilter stackClearFilter = new IntentFilter();
		stackClearFilter.addAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
		// Registered only when the framework check passed, so onDestroy may find nothing to
		// unregister.
		registerReceiver(stackClearReceiver, stackClearFilter);
	}

	@Override
	public void onStart() {
		
		// Call the base method
		super.onStart();
		
	}
	
	@Override
	public void onPause() {
		
		// Call the base method
		super.onPause();

	}
	
	@Override
	public void onResume() {

		// Call the base method
		super.onResume();

	}

    @Override
    public void onDestroy() {
        
        try {
        	// Throws when the receiver was never registered, as after the early return in
        	// onCreate; the exception is caught so destruction continues.
        	unregisterReceiver(stackClearReceiver);
        }
        catch (Exception e) {
        	e.getMessage();
        }
        
        // Call the base method
        super.onDestroy();

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

			case KeyEvent.KEYCODE_BACK:
				// Hides the root and passes 0 for both animations so the screen vanishes without a
				// transition.
				findViewById(IdRes.root).setVisibility(View.GONE);
				finish();
				overridePendingTransition(noValue, noValue);
				return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Same close sequence as the back key, for a click handler that takes a View.
	 */
	public void onBackButtonListener(View v) {
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(noValue, noValue);
	}

	
	// Event listeners
	
	public View.OnClickListener onLinkListener = new View.OnClickListener() {
		@Override
		public void onClick(View vie) {
			VideoEventItem eventItem = (VideoEventItem)vie.getTag();
			// Sets the link first, then reads the parsed deep link and marks it as coming from the
			// blocks feed before MainActivity handles it.
			DeepLinkManager.getInstance().setLink(Uri.parse(eventItem.livePopupButtonUrl));
			DeepLink deepLink = DeepLinkManager.getInstance().getDeepLink();
			deepLink.setFromBlocksFeed(true);
			MainActivity.getMainActivityInstance().handleDeepLink(deepLink);
			
			// Clear all activities between the
			// main activity and the current one
			Intent stackClearIntent = new Intent();
            // Broadcasts the action this activity registered for in onCreate, so the receiver runs
            // here as well as in any other registered activity.
            stackClearIntent.setAction("com.bratebex.listen.ACTION_CLEAR_ACTIVITY_STACK");
            sendBroadcast(stackClearIntent);
		}
	};


}
