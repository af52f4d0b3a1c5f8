/*
 * Asks the user for an email address and requests a password reset through the app's shared init
 * feed. onCreate fills in the text and colours, and emailWatcher recolours the button as the
 * address becomes valid or invalid. Both a button click and the keyboard's Send action run
 * onResetPasswordButtonListener. That listener points the feed at the reset URL and registers this
 * activity as an observer, so the result arrives in update, which detaches every observer and then
 * either opens the next screen or shows the feed's error.
 */
package com.bratebex.listen.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.api.Analytics;
import app.api.ListenUrls;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.Observable;

public class ResetPasswordActivity extends PlayerActivity {
	
	public EditText emailField;
	public CardView resetButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_reset_password);
		// Views are styled and listeners attached only when the framework is initialised;
		// otherwise the layout stays as inflated and none of this class's listeners are set.
		if (app != null && app.frameworkInitialised) {
			
			findViewById(IdRes.root).setBackgroundColor(listenApp.getAppBackgroundColor());
			setTitle(listenApp.getLanguageString("access_reset_password_page"));
			
			// Send a page view to analytics
			Analytics.getInstance().sendPageView("/login/password/forgot/");		
		
			((ImageButton)findViewById(IdRes.btnBack)).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
			emailField = ((EditText)findViewById(IdRes.edtEmail));
			emailField.setOnEditorActionListener(editorActionListener);
			String email = getIntent().getStringExtra("email");
			emailField.setText(email);
			emailField.setContentDescription(listenApp.getLanguageString("access_reset_password_email_edit"));
			// The prefilled text is set before this watcher is added, so it does not recolour the
			// button; the button starts with the enabled colours whatever the extra contains.
			emailField.addTextChangedListener(emailWatcher);
			
			resetButton = ((CardView)findViewById(IdRes.btnResetPassword));
			resetButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
			((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppColor());
			findViewById(IdRes.lytButton).setContentDescription(listenApp.getLanguageString("reset_password_button", "access_suffix_button"));
	
			
			((TextView)findViewById(IdRes.txtHeadingTitle)).setText(listenApp.getLanguageString("reset_password_header"));
			((TextView)findViewById(IdRes.txtResetPasswordInfo)).setText(listenApp.getLanguageString("reset_password_info"));
			((TextView)findViewById(IdRes.txtEmail)).setText(listenApp.getLanguageString("login_email_label"));
			((TextView)findViewById(IdRes.txtButtonTitle)).setText(listenApp.getLanguageString("reset_password_button"));
			findViewById(IdRes.lytButton).setOnClickListener(onResetPasswordButtonListener);
			
			// Set the accessibility content description for the back button
			try {
				findViewById(IdRes.btnBack).setContentDescription(listenApp.getLanguageString("access_misc_back_button"));
			} catch (Exception e) { }			
			
		}			

	}
	
	public TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (resetButton != null) {
				// Only the colours follow validity; the click listener stays attached, so an
				// address failing Patterns.EMAIL_ADDRESS can still be submitted.
				if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
					resetButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_enabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppColor());
											
				} else {
					resetButton.setCardBackgroundColor(getResources().getColor(ColorRes.onboarding_button_disabled));
					((TextView)findViewById(IdRes.txtButtonTitle)).setTextColor(listenApp.getAppSemiColor());
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	}; 

	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    	boolean handled = false;
	        if (actionId == EditorInfo.IME_ACTION_SEND) {
	            // Passing null works because onClick never reads its View argument; returning
	            // false for other actions leaves them to default handling.
	            onResetPasswordButtonListener.onClick(null);
	            handled = true;
	        }
	        return handled;
	    }
	};  	
	
	public static final int zeroValue = 0;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void tintProgressBars() {
		Logger.d("tint()");
	}	
	
	public void onBackButtonListener(View v) {
		finish();
	}	
	
	public View.OnClickListener onResetPasswordButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String resetUrl = ListenUrls.getResetUrl(emailField.getText().toString());
			// The feed is stopped before its URL, interval and error limit change, so the new
			// settings apply to a fresh start, and this activity is added as observer before
			// startFeed so it cannot miss the result.
			listenApp.initFeed.stopFeed();
			listenApp.initFeed.addObserver(activity);
			listenApp.initFeed.setUpdateInterval(-1);
			listenApp.initFeed.setMaxLoadErrors(0);
			listenApp.initFeed.setUrl(resetUrl);
			listenApp.initFeed.startFeed();		
		}
	};
	
	@Override
	public void update(Observable observable, Object data) {		
		super.update(observable, data);
		
		// Only initFeed notifications are handled here; any other observable goes only to the
		// superclass.
		if (observable == listenApp.initFeed) {   		
    		// Stop the feed and remove all of its observers
    		listenApp.initFeed.stopFeed();
    		// Removing all observers, this activity included, means one request yields one result;
    		// each later click registers again.
    		listenApp.initFeed.deleteObservers();
    		
    		// Toasts and activity starts are posted to the UI thread so they run there whichever
    		// thread delivered the notification.
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If the password was successfully requested...
		    		if (!listenApp.initFeed.error) {
		    			
		    			Analytics.getInstance().sendEvent("login", "forgot password", null, 0L);
		    			
		    			Toast.makeText(activity, "Password reset. Check your email for a new password.", Toast.LENGTH_LONG).show();			    	
		    			
				    	// Go back to Login activity 
				    	if (listenApp.isUserLogInRequired() && !listenApp.isUserLoggedIn()) {
				    		
					    	// Start the required activity
				    		if (listenApp.initFeed.hasSignInIncentiveItem()) {
					    		Intent intent = new Intent(activity, LoginSkipActivity.class);
					    		startActivity(intent);
				    		} else {
					    		Intent intent = new Intent(activity, LoginActivity.class);
					    		startActivity(intent); 
				    		}
				    	} else {
				    		Intent intent = new Intent(activity, SuccessActivity.class);
				    		intent.putExtra("successInfo", listenApp.getLanguageString("success_reset_password_info"));
				    		startActivity(intent); 
				    	}		    			
		    		
		    		} else { // An error occurred - inform the user
		    			// On failure the feed's own toastMessage is shown and the user stays here
		    			// to try again.
		    			Toast.makeText(activity, listenApp.initFeed.toastMessage, Toast.LENGTH_LONG).show();
		    		}	    	
				}
    		});	    		
    		    		    			   		
    	} 			
	}	
	
}
