/*
 * Starts playback once the OnDemandServiceBinder's current MediaPlayer finishes preparing. It then
 * announces PRE_ROLL_STARTED and PLAYING and begins progress updates.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

public class OnDemandPreparedListener implements MediaPlayer.OnPreparedListener {
	
	// ********************************************
	// fields
	// ********************************************
	public final OnDemandServiceBinder binder;
	
	// ********************************************
	// constructors
	// ********************************************
	public OnDemandPreparedListener(final OnDemandServiceBinder binder) {
		this.binder = binder;
	}
	
	// ********************************************
	// on prepared
	// ********************************************
	@Override
	public void onPrepared(final MediaPlayer mp) {
		// A prepare callback from a player that is no longer binder.mediaPlayer is ignored, so a
		// replaced player is never started.
		if (mp == binder.mediaPlayer) {
			mp.start();
			binder.notifyAudioEvent(StreamingApplication.PlayerState.PRE_ROLL_STARTED, null);
			if (binder.listener != null) binder.listener.setState(StreamingApplication.PlayerState.PLAYING);
			binder.notifyAudioEvent(StreamingApplication.PlayerState.PLAYING, null);
			// Progress updates begin only after the player has started and both state events have
			// gone out.
			OnDemandServiceBinder.updateProgress(binder);
		}
	}
}
