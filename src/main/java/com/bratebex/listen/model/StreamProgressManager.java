/*
 * Shares one stream progress snapshot with observers and re-broadcasts it about once a second.
 * setProgress fills the single Progress object from a Bundle, derives the display strings and
 * notifies at once. A Handler runnable then notifies with that same object on each tick. The tick
 * runs only while observers exist: adding the first one starts it and removing the last one
 * cancels it.
 */
package com.bratebex.listen.model;

import android.os.Bundle;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class StreamProgressManager extends Observable {
	
	private static final long MINUTE_IN_MS = 60 * 1000L;
	
	private static final String PROGRESS_LIVE = "LIVE";
	
	private static StreamProgressManager instance;
		
	private Progress progress = new Progress();
	private SimpleDateFormat sdf;
	
	/**
	 * Created without a Looper, so it posts to the looper of the thread that builds the singleton.
	 */
	private Handler handler = new Handler();
	
	
	public static StreamProgressManager getInstance() {
		if (instance == null) {
			instance = new StreamProgressManager();
			instance.sdf = new SimpleDateFormat("HH:mm:ss");
		}
		return instance;
	}
	
	
	private StreamProgressManager() {
		
	}
	
	
	@Override
	public void addObserver(Observer obs) {
		super.addObserver(obs);
		// The count is read after the add, and Observable ignores a repeated observer, so
		// re-adding one keeps the count at 1 and restarts the timer.
		if (countObservers() == 1) {
			setProgressTimer();
		}
	}


	public void cancelProgressTimer() {
		handler.removeCallbacks(progressTimerTask);
	}
	
	
	@Override
	public void deleteObserver(Observer o) {
		super.deleteObserver(o);
		if (countObservers() == 0) {
			cancelProgressTimer();
		}
	}
	
	
	public Progress getProgress() {
		return progress;
	}
	
	
	public void setProgress(Bundle info) {
		progress.startTimeUTC = info.getLong("startTimeUTC");
		// Either value means no start time; the second is also the Progress default.
		if (progress.startTimeUTC == -1 || progress.startTimeUTC == -9223372036854775807L) {
			progress.startTime = null;
		}
		else {
			Date date = new Date(progress.startTimeUTC);
			try {
				progress.startTime = sdf.format(date);
			}
			catch (Exception e) {
				progress.startTime = null;
			}
		}
		progress.progressMs = info.getInt("progressMs");
		progress.durationMs = info.getLong("durationMs");
		// Example: a progressMs of -120000 exceeds 60000, so currentTime is the clock time two
		// minutes ago as HH:mm:ss, while -30000 gives the live label.
		if (Math.abs(progress.progressMs) > MINUTE_IN_MS) {
			Date date = new Date(System.currentTimeMillis() + progress.progressMs);
			progress.currentTime = sdf.format(date);
		}
		else {
			progress.currentTime = PROGRESS_LIVE;
		}
		setChanged();
 		notifyObservers(progress);
	}
	
	
	public void setProgressTimer() {
		// Removing first keeps a single pending tick, so repeated calls never start parallel
		// chains.
		handler.removeCallbacks(progressTimerTask);
		handler.postDelayed(progressTimerTask, 1000);
	}
	
	
	public Runnable progressTimerTask = new Runnable() {
		
		public void run() {
			// The next tick is posted before observers run, so an observer that throws does not
			// end the chain.
			setProgressTimer();
			setChanged();
	 		notifyObservers(progress);
		}
	};
	
	
	public class Progress {
		
		public long startTimeUTC = -9223372036854775807L;
		public int progressMs = 0;
		public long durationMs = 0;
		public String currentTime = null;
		public String startTime = null;
		
		@Override
		public String toString() {
			return "StreamProgressManager{" +
					"currentTime=" + currentTime +
					", progressMs=" + progressMs +
					", durationMs=" + durationMs +
					'}';
		}
	}
}
