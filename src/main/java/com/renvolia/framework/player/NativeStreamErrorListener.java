/*
 * Tears down native on-demand playback when MediaPlayer reports a fatal error. It drops
 * keep-alive, cancels the notification, releases the player and lets go of wake locks. It then
 * reports ERROR followed by STOPPED, both to the optional listener and through notifyAudioEvent.
 * All of this works on shared fields of the OnDemandPlayerBinder the listener was built with.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

import app.media.Logger;

public class NativeStreamErrorListener implements MediaPlayer.OnErrorListener {
	
	// ********************************************
    // fields
    // ********************************************
	
	// members
	public final OnDemandPlayerBinder binder;
	
	// ********************************************
    // constructors
    // ********************************************
	public NativeStreamErrorListener(final OnDemandPlayerBinder binder) {
		this.binder = binder;
	}
	
	// ********************************************
    // error
    // ********************************************
	@SuppressWarnings("Duplicates")
	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int i, final int i1) {
		Logger.e("onError [" + i + "] with extra [" + i1 + "]");
		binder.keepAlive = false;
		if (binder.notify != null) binder.notify.cancel(12345678);
		mediaPlayer.release();
		binder.mediaPlayer2 = null;
		binder.setWakeLocksHeld(false);
		if (binder.listener != null) {
			binder.listener.setError("");
			// ERROR is sent before STOPPED, so the listener sees the failure before the final
			// state. binder.state is updated here only when a listener is attached.
			binder.listener.setState(StreamingApplication.PlayerState.ERROR);
			binder.listener.setState(StreamingApplication.PlayerState.STOPPED);
			binder.state = StreamingApplication.PlayerState.STOPPED;
		}
		binder.notifyAudioEvent(StreamingApplication.PlayerState.ERROR, null);
		binder.notifyAudioEvent(StreamingApplication.PlayerState.STOPPED, null);
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call its
		// OnCompletionListener if one is set.
		return false;
	}
	
}
