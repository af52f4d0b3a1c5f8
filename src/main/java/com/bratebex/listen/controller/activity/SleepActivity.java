/*
 * Sleep-timer screen where the user enters a duration as mm:ss and starts, edits or cancels the
 * timer held in listenApp. timeWatcher keeps the field a fixed five-character mm:ss in overwrite
 * mode. onSetButtonListener parses that text into seconds for setSleepTimer2, and countdownTask
 * then rewrites the field once a second from listenApp.sleepTimerSecondsRemaining. The Set button
 * and the Edit and Cancel pair are shown alternately, depending on whether a timer is running.
 */
package com.bratebex.listen.controller.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.api.Analytics;
import app.launch.PlayerActivity;
import app.media.Logger;
import app.res.IdRes;
import app.res.LayoutRes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SleepActivity extends PlayerActivity {
	
	public EditText timeField;
			
	/**
	 * Removing any queued countdownTask before posting keeps a single once-a-second chain. Only a
	 * positive value starts the timer, so onCreate passes -1 just to resume the display of a timer
	 * that is already running.
	 */
	public void setSleepTimer2(int sleepSeconds) {
		Logger.d("TIM setSleepTimer(" + sleepSeconds + ")");			
		
		handler.removeCallbacks(countdownTask);
		handler.postDelayed(countdownTask, 1000L);
		
		if (sleepSeconds > 0) {
			listenApp.sleep(sleepSeconds);
		}
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_sleep);				
		if (app != null && app.frameworkInitialised) {
				
			setTitle(listenApp.getLanguageString("access_sleep_page"));
		
			// Send a page view to analytics
			Analytics.getInstance().sendPageView("/sleeptimer/");						
			
			try {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} catch (Exception e) { }
			
			// A running timer shows Edit and Cancel and restarts the countdown display; otherwise
			// only Set is shown.
			if (listenApp.sleepTimerSecondsRemaining > 0) {
				findViewById(IdRes.btnCancel).setVisibility(View.VISIBLE);
				findViewById(IdRes.btnEdit).setVisibility(View.VISIBLE);
				findViewById(IdRes.btnSet).setVisibility(View.GONE);
				setSleepTimer2(-1);
				
			} else {
				findViewById(IdRes.btnCancel).setVisibility(View.GONE);
				findViewById(IdRes.btnEdit).setVisibility(View.GONE);
				findViewById(IdRes.btnSet).setVisibility(View.VISIBLE);
			}
			
			timeField = ((EditText)findViewById(IdRes.edtTime));
			timeField.addTextChangedListener(timeWatcher);
			
			findViewById(IdRes.btnClose).setContentDescription(listenApp.getLanguageString("access_misc_close_button", "access_suffix_button"));
			
			((TextView)findViewById(IdRes.txtHeadingTitle)).setText(listenApp.getLanguageString("sleep_header"));
			((Button)findViewById(IdRes.btnEdit)).setText(listenApp.getLanguageString("sleep_edit_button"));
			((Button)findViewById(IdRes.btnCancel)).setText(listenApp.getLanguageString("sleep_cancel_button"));
			((Button)findViewById(IdRes.btnSet)).setText(listenApp.getLanguageString("sleep_set_button"));
		}		

	}

	@Override
	public void onDestroy() {
		// Queued ticks are removed so countdownTask never touches this activity's views after it
		// is destroyed.
		handler.removeCallbacks(countdownTask);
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
	
	public void onBackButtonListener(View v) {
		// Hiding the root and passing 0, 0 for the transition make the screen vanish without an
		// exit animation.
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);
	}
	
	public void onEditButtonListener(View v) {
		timeField.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);				
		// Editing cancels the running timer and stops its display ticks, so the user types a fresh
		// duration and must press Set again.
		handler.removeCallbacks(countdownTask);
		listenApp.sleepCancel();
		findViewById(IdRes.btnCancel).setVisibility(View.GONE);
		findViewById(IdRes.btnEdit).setVisibility(View.GONE);
		findViewById(IdRes.btnSet).setVisibility(View.VISIBLE);
	}	
	
	public void onCancelButtonListener(View v) {
		listenApp.sleepCancel();
		findViewById(IdRes.root).setVisibility(View.GONE);
		finish();
		overridePendingTransition(0, 0);		
	}
	
	public void onSetButtonListener(View v) {
		Logger.d("TIM onSetButtonListener()");	
		
		timeField.clearFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
        // Parsing in UTC makes the epoch milliseconds equal the duration: "05:30" gives 330000 ms,
        // which is 330 seconds. The default lenient parsing turns "60:00" into one hour, 3600
        // seconds. "00:00" gives 0 and nothing starts, and unparsable text is printed and ignored.
        DateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
			int sleepSecondsInt = (int)(formatter.parse(timeField.getText().toString()).getTime() / 1000L);
			if (sleepSecondsInt > 0) {
				setSleepTimer2(sleepSecondsInt);
				
				// Send an event to analytics
				Analytics.getInstance().sendEvent("drawer", "sleep timer", String.valueOf(sleepSecondsInt), 0L);
				
				findViewById(IdRes.btnCancel).setVisibility(View.VISIBLE);
				findViewById(IdRes.btnEdit).setVisibility(View.VISIBLE);
				findViewById(IdRes.btnSet).setVisibility(View.GONE);					
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		// Back acts like the close button: the screen closes without animation and a running timer
		// keeps running.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackButtonListener(null);
			return true;
		}		
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public Runnable countdownTask = new Runnable() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// The countdown keeps ticking while the remaining value is 0 or more; once it
					// falls below 0 it stops rescheduling and restores the Set button.
					if (listenApp.sleepTimerSecondsRemaining > -1) {				

						// The watcher is detached during this programmatic update so its editing
						// rules don't act on the new text.
						timeField.removeTextChangedListener(timeWatcher);
						
						int secondsRemaining = listenApp.sleepTimerSecondsRemaining;
						SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						// 3600 is special-cased because the mm:ss pattern drops the hour and would
						// show "00:00"; 330 seconds, for example, shows "05:30".
						timeField.setText(
								(secondsRemaining == 3600) 
								? "60:00"
								: formatter.format(new Date(secondsRemaining * 1000L)));
						
						timeField.addTextChangedListener(timeWatcher);					
						
						handler.postDelayed(countdownTask, 1000L);	
					} else {
						findViewById(IdRes.btnCancel).setVisibility(View.GONE);
						findViewById(IdRes.btnEdit).setVisibility(View.GONE);
						findViewById(IdRes.btnSet).setVisibility(View.VISIBLE);											
					}			
				}						
			});					
		}	
		
	};
	
	/**
	 * Treats the field as fixed-width mm:ss in overwrite mode: each typed character replaces the
	 * one at the cursor, deletions are rejected, and the minutes and tens of seconds are capped.
	 * previousText holds the text from before each change so that invalid edits can be reverted.
	 */
	public TextWatcher timeWatcher = new TextWatcher() {
		
		public String previousText = null;
		
	    @Override
	    public void afterTextChanged(Editable s) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) {
	        previousText = s.toString();
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start,
	            int before, int count) {
	    	// Removed while it rewrites the field so its own setText calls don't re-enter it; it
	    	// is added back at the end.
	    	timeField.removeTextChangedListener(this);
	    	// Text shorter than five characters means a deletion, so the previous text is restored
	    	// with the cursor at the edit.
	    	if (s.length() < 5) {
	    		timeField.setText(previousText);
	    		timeField.setSelection(start);
	    		
	    	} else {		    	
	    		// Update the string builder with what the user has typed in the edit text field
	    		StringBuilder sb = new StringBuilder(s);
	    		
	    		int pos = start;
	    		// A digit typed at the colon goes to the tens of seconds at index 3, capped at 5.
	    		// Typing 7 into "12:34" at index 2 gives "127:34", then "12:34", then "12:54",
	    		// with the cursor at 4.
	    		if (start == 2) { // Deal with 60 seconds...
	    			char sec = sb.charAt(pos);
	    			sb.deleteCharAt(pos);
	    			if (Character.getNumericValue(sec) > 5) {
		    			sb.setCharAt(pos + 1, '5');
	    			} else {
	    				sb.setCharAt(pos + 1, sec);
	    			}
			    	timeField.setText(sb.toString());
			    	timeField.setSelection(pos + 2);				    				    					    			
	    			
	    		} else {
	    			// A character typed past the end, at index 5, is reverted.
	    			if (start > 4) {
	    				timeField.setText(previousText);
	    				timeField.setSelection(start);	    				
					} else {	    				
						// Deleting the character after the typed one makes the digit overwrite it.
						// Typing 8 at index 3 of "12:34" gives "12:834", then "12:84", which is
						// capped to "12:54".
						sb.deleteCharAt(pos + 1);
						if (start == 3) {
			    			if (Character.getNumericValue(sb.charAt(pos)) > 5) {
				    			sb.setCharAt(pos, '5');
			    			}				    			
						}
				    	timeField.setText(sb.toString());
				    	timeField.setSelection(pos + 1);					    							
			    	}
	    		}
	    		
	    		// Deal with >= 60 minutes
	    		if (Character.getNumericValue(sb.charAt(0)) > 5) {
	    			sb.setLength(0);
	    			sb.append("60:00");
			    	timeField.setText(sb.toString());
			    	timeField.setSelection(0);
	    		}
			}
	    	timeField.addTextChangedListener(this);
	    }	    
	};	
		
}
