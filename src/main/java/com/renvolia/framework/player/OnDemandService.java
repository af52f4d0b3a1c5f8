/*
 * Android bound service that hosts on-demand playback through either an OnDemandPlayerBinder or an
 * OnDemandPlayer, chosen on each bind from intent extras or the static audioLibrary setting.
 * onStartCommand turns package-scoped action intents into play, pause, stop, skip and seek
 * requests. Each process method forwards to whichever binder exists, the native one first.
 * onDestroy cleans both binders, and removing the task stops playback and hides the notification.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.chromecast.AimChromecast;

public class OnDemandService extends AudioService {
	
	// ********************************************
    // fields
    // ********************************************
	
	// state
	public static AudioLibrary audioLibrary = AudioLibrary.NATIVE;
	
	public static AudioLibrary getAudioLibrary() {
		return audioLibrary;
	}

	public static void setAudioLibrary(AudioLibrary audioLibrary) {
		OnDemandService.audioLibrary = audioLibrary;
	}
	
	public OnDemandPlayerBinder nativeBinder = null;
	public OnDemandPlayer exoBinder = null;
	
	// ********************************************
    // initialisation
    // ********************************************
	@Override
	public IBinder onBind(final Intent intent) {
		// Either key forces an explicit choice. Only a true EXO boolean picks OnDemandPlayer;
		// NATIVE alone, or EXO set to false, picks the native binder because getBoolean defaults
		// to false.
		if (intent.getExtras() != null && (intent.getExtras().containsKey("NATIVE") || intent.getExtras().containsKey("EXO"))) {
			if (intent.getExtras().getBoolean("EXO")) {
				exoBinder = new OnDemandPlayer(this);
				exoBinder.attach(this);
				return exoBinder;
			} else {
				// Each bind builds a fresh binder and overwrites the field, so the service works
				// with the latest one.
				nativeBinder = new OnDemandPlayerBinder();
				nativeBinder.attach(this);
				return nativeBinder;
			}
		} else {
			if (audioLibrary == AudioLibrary.EXO) {
				exoBinder = new OnDemandPlayer(this);
				exoBinder.attach(this);
				return exoBinder;
			} else {
				nativeBinder = new OnDemandPlayerBinder();
				nativeBinder.attach(this);
				return nativeBinder;
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		if (nativeBinder != null) nativeBinder.clean();
		if (exoBinder != null) exoBinder.clean();
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(final Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		// Only one binder is stopped; when both exist, the native one wins.
		if (nativeBinder != null) {
			OnDemandPlayerBinder b = nativeBinder;
			b.stopStreaming();
			b.hideNotification();
		} else if (exoBinder != null) {
			OnDemandPlayer b = exoBinder;
			b.stopStreaming();
			b.hideNotification();
		}
	}
	
	// ********************************************
    // media session callback
    // ********************************************
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Commands are ignored while a Chromecast session is connected or when the intent is null.
		if (intent != null && !AimChromecast.getInstance().isConnected()) {
			final String action = intent.getAction();
			if (action != null) {
				// Actions are matched against this class's runtime package plus a suffix, so a
				// play intent must carry that package followed by .action.PLAY. An unknown action
				// does nothing.
				if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
					processPlayRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
					processStopRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
					processPauseRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
					// Toggle: pause when the active binder reports it is playing, otherwise go
					// through the play path, which resumes or starts.
					boolean isPlaying = false;
					if (nativeBinder != null) isPlaying = nativeBinder.isPlaying();
					else if (exoBinder != null) isPlaying = exoBinder.isPlaying();
					if (isPlaying) {
						processPauseRequest();
					} else {
						processPlayRequest();
					}
				} else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
					processNextRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
					processPreviousRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.FORWARD")) {
					processForwardRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.REWIND")) {
					processRewindRequest();
				}
			}
		}
		// START_NOT_STICKY asks the system not to recreate the service after killing it unless new
		// intents are pending.
		return START_NOT_STICKY;
	}
	
	// ********************************************
    // media session commands
    // ********************************************
	public void processPlayRequest() {
		if (nativeBinder != null) {
			if (nativeBinder.isPaused()) {
				nativeBinder.pauseResumeStreaming();
			} else {
				nativeBinder.startStreaming();
			}
		} else if (exoBinder != null) {
			if (exoBinder.isPaused()) {
				exoBinder.pauseResumeStreaming();
			} else {
				exoBinder.startStreaming();
			}
		}
	}
	
	public void processPauseRequest() {
		if (nativeBinder != null) {
			nativeBinder.pauseResumeStreaming();
		} else if (exoBinder != null) {
			exoBinder.pauseResumeStreaming();
		}
	}
	
	public void processStopRequest() {
		if (nativeBinder != null) {
			nativeBinder.stopStreaming();
		} else if (exoBinder != null) {
			exoBinder.stopStreaming();
		}
	}
	
	public void processNextRequest() {
		if (nativeBinder != null) {
			nativeBinder.next();
		} else if (exoBinder != null) {
			exoBinder.next();
		}
	}
	
	public void processPreviousRequest() {
		if (nativeBinder != null) {
			nativeBinder.previous();
		} else if (exoBinder != null) {
			exoBinder.previous();
		}
	}
	
	public void processForwardRequest() {
		if (nativeBinder != null) {
			nativeBinder.forward();
		} else if (exoBinder != null) {
			exoBinder.forward();
		}
	}
	
	public void processRewindRequest() {
		if (nativeBinder != null) {
			nativeBinder.rewind();
		} else if (exoBinder != null) {
			exoBinder.rewind();
		}
	}

}
