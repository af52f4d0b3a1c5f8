/*
 * Android bound service for live station streaming that hosts either a NativeStreamingBinder or an
 * ExoStreamPlayer, chosen on each bind. onStartCommand maps package-scoped action intents to play,
 * stop, pause, station skip and close. Each process method forwards to the existing binder, native
 * first. Pause and play-pause differ by binder: the native binder is stopped where the other one
 * is paused or resumed.
 */
package com.renvolia.framework.player;

import android.content.Intent;
import android.os.IBinder;

import com.renvolia.framework.chromecast.AimChromecast;

public class StreamingService extends AudioService {

	// ********************************************
    // fields
    // ********************************************

	// state
	public static AudioLibrary audioLibrary = AudioLibrary.NATIVE;
		
	public static AudioLibrary getAudioLibrary() {
		return audioLibrary;
	}

	public static void setAudioLibrary(AudioLibrary audioLibrary) {
		StreamingService.audioLibrary = audioLibrary;
	}
	
	public NativeStreamingBinder nativeBinder = null;
	public ExoStreamPlayer exoBinder = null;

	// ********************************************
    // initialisation
    // ********************************************
	@Override
	public IBinder onBind(Intent intent) {
		// Only the EXO key is checked here, and its boolean value decides. A NATIVE key alone is
		// ignored and falls through to audioLibrary.
		if (intent.getExtras() != null && intent.getExtras().containsKey("EXO")) {
			if (intent.getExtras().getBoolean("EXO")) {
				// A new binder replaces any earlier one on each bind.
				exoBinder = new ExoStreamPlayer(this);
				exoBinder.attachService(this);
				return exoBinder;
			} else {
				nativeBinder = new NativeStreamingBinder();
				nativeBinder.attachService(this);
				return nativeBinder;
			}
		} else {
			if (audioLibrary == AudioLibrary.EXO) {
				exoBinder = new ExoStreamPlayer(this);
				exoBinder.attachService(this);
				return exoBinder;
			} else {
				nativeBinder = new NativeStreamingBinder();
				nativeBinder.attachService(this);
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
	public void onTaskRemoved(Intent rootIntent) {
		// If both binders exist, only the native one is stopped and hidden.
		if (nativeBinder != null) {
			NativeStreamingBinder b = nativeBinder;
			b.stopStreaming();
			b.hideNotification();
		} else if (exoBinder != null) {
			ExoStreamPlayer b = exoBinder;
			b.stopStreaming();
			b.hideNotification();
		}
	}

	// ********************************************
    // media session callback
    // ********************************************
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Nothing runs while a Chromecast session is connected or when the intent is null.
		if (intent != null && !AimChromecast.getInstance().isConnected()) {
			final String action = intent.getAction();
			if (action != null) {
				// Action names are the runtime class's package plus a suffix such as .action.PLAY;
				// unmatched actions are ignored.
				if (action.equals(getClass().getPackage().getName() + ".action.PLAY")) {
					processPlayRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.STOP")) {
					processStopRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
					// Toggles through pauseResumeStreaming on whichever binder exists, native
					// first.
					if (nativeBinder != null) nativeBinder.pauseResumeStreaming();
					else if (exoBinder != null) exoBinder.pauseResumeStreaming();
				} else if (action.equals(getClass().getPackage().getName() + ".action.NEXT")) {
					processNextRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PREVIOUS")) {
					processPreviousRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PLAY_PAUSE")) {
					processPlayPauseRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.PAUSE_ONDEMAND")) {
					processPauseRequest();
				} else if (action.equals(getClass().getPackage().getName() + ".action.CLOSE")) {
					processCloseRequest();
				}
			}
		}
		// START_NOT_STICKY: the system will not recreate the service after killing it unless
		// intents are pending.
		return START_NOT_STICKY;
	}
	
	// ********************************************
    // media session commands
    // ********************************************
	public void processPlayRequest() {
		// The native binder always restarts the stream; only the other binder can resume from a
		// pause.
		if (nativeBinder != null) {
			nativeBinder.startStreaming();
		} else if (exoBinder != null) {
			if (exoBinder.isStreamingPaused()) {
				exoBinder.pauseResumeStreaming();
			} else {
				exoBinder.startStreaming();
			}
		}
	}
	
	public void processPauseRequest() {
		if (nativeBinder != null) {
			// For the native binder, pausing means stopping the stream.
			nativeBinder.stopStreaming();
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
	
	/**
	 * If the binder is playing, it is stopped. If not, a binder shown in the foreground gets a
	 * pause/resume toggle, and any other goes through processPlayRequest. For example, a native
	 * binder with showInForeground true that is not playing gets pauseResumeStreaming, not
	 * startStreaming.
	 */
	public void processPlayPauseRequest() {
		boolean isPlaying = false;
		if (nativeBinder != null) isPlaying = nativeBinder.isPlaying();
		else if (exoBinder != null) isPlaying = exoBinder.isPlaying();
		if (isPlaying) {
			processStopRequest();
		} else {
			boolean showInForeground = false;
			if (nativeBinder != null) showInForeground = nativeBinder.showInForeground;
			else if (exoBinder != null) showInForeground = exoBinder.showInForeground;
			if (showInForeground) {
				if (nativeBinder != null) nativeBinder.pauseResumeStreaming();
				else if (exoBinder != null) exoBinder.pauseResumeStreaming();
			} else {
				processPlayRequest();
			}
		}
	}
	
	/**
	 * Station skipping goes to nextStation or previousStation on the active binder, native first;
	 * with no binder, it does nothing.
	 */
	public void processNextRequest() {
		if (nativeBinder != null) {
			nativeBinder.nextStation();
		} else if (exoBinder != null) {
			exoBinder.nextStation();
		}
	}
	
	public void processPreviousRequest() {
		if (nativeBinder != null) {
			nativeBinder.previousStation();
		} else if (exoBinder != null) {
			exoBinder.previousStation();
		}
	}
	
	/**
	 * close is forwarded to one binder only, native first; nothing happens when neither is bound.
	 */
	public void processCloseRequest() {
		if (nativeBinder != null) {
			nativeBinder.close();
		} else if (exoBinder != null) {
			exoBinder.close();
		}
	}
	
}
