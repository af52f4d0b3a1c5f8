/*
 * Does the same buffering-to-state mapping as the native info listener, but for an
 * OnDemandServiceBinder. BUFFERING_START reports BUFFERING and BUFFERING_END reports PLAYING, to
 * the optional listener and through notifyAudioEvent. Unlike that listener, it keeps no state
 * field on the binder, and it ignores other info codes.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

public class OnDemandBufferListener implements MediaPlayer.OnInfoListener {
	
	// ********************************************
	// fields
	// ********************************************
	public final OnDemandServiceBinder binder;
	
	// ********************************************
	// constructors
	// ********************************************
	public OnDemandBufferListener(final OnDemandServiceBinder binder) {
		this.binder = binder;
	}
	
	// ********************************************
	// on info
	// ********************************************
	@Override
	public boolean onInfo(final MediaPlayer thisPlayer, final int what, final int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			if (binder.listener != null) binder.listener.setState(StreamingApplication.PlayerState.BUFFERING);
			binder.notifyAudioEvent(StreamingApplication.PlayerState.BUFFERING, null);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if (binder.listener != null) binder.listener.setState(StreamingApplication.PlayerState.PLAYING);
			binder.notifyAudioEvent(StreamingApplication.PlayerState.PLAYING, null);
		}
		// false leaves the info unhandled for MediaPlayer.
		return false;
	}
	
}
