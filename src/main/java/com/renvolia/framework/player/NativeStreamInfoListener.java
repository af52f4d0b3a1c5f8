/*
 * Maps MediaPlayer buffering info to player states for the native on-demand binder. Buffering
 * start becomes BUFFERING and buffering end becomes PLAYING, and each is pushed to the listener,
 * the binder's state field and notifyAudioEvent. Every other info code is ignored.
 */
package com.renvolia.framework.player;

import android.media.MediaPlayer;

public class NativeStreamInfoListener implements MediaPlayer.OnInfoListener {
	
	// ********************************************
    // fields
    // ********************************************
	
	// members
	public final OnDemandPlayerBinder binder;
	
	// ********************************************
    // constructors
    // ********************************************
	public NativeStreamInfoListener(final OnDemandPlayerBinder binder) {
		this.binder = binder;
	}
	
	// ********************************************
    // on info
    // ********************************************
	@SuppressWarnings("Duplicates")
	@Override
	public boolean onInfo(final MediaPlayer thisPlayer, final int what, final int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			if (binder.listener != null) {
				binder.listener.setState(StreamingApplication.PlayerState.BUFFERING);
				// binder.state changes only when a listener is attached, but the audio event below
				// is sent either way.
				binder.state = StreamingApplication.PlayerState.BUFFERING;
			}
			binder.notifyAudioEvent(StreamingApplication.PlayerState.BUFFERING, null);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if(binder.listener != null) {
				binder.listener.setState(StreamingApplication.PlayerState.PLAYING);
				// Same rule as for BUFFERING: the state field follows only when a listener exists.
				binder.state = StreamingApplication.PlayerState.PLAYING;
			}
			binder.notifyAudioEvent(StreamingApplication.PlayerState.PLAYING, null);
		}
		// Returns false, so the info is not marked as handled.
		return false;
	}
	
}
