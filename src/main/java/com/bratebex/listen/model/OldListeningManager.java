/*
 * Keeps the "continue_listening" collection of the user-info store in step with on-demand playback
 * and tells Observable subscribers when it changes. The lazily created single instance must have
 * init called to register for audio events. audioEventReceived then resumes or restarts playback,
 * adds or removes the current audible as progress crosses thresholds, and marks nearly finished
 * audibles on stop. The other accessors forward to userInfoManager with that collection name.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.renvolia.framework.player.AudioEvent;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.ArrayList;
import java.util.Observable;

import app.playback.AudioEventListener;

public class OldListeningManager extends Observable implements AudioEventListener
	{	
	private static final String TAG = "OldListeningManager";
	private static OldListeningManager instance = null;
	/**
	 * Playlist index recorded on PLAYING, so STOPPED looks up the audible that was played rather
	 * than whatever app.playlistIdx holds later.
	 */
	private int lastPlayedPlaylistIdx = 0;
	
	public ListenMainApplication app;
		
//=================================================================================== CONSTRUCTOR
	private OldListeningManager()
		{			
		this.app = ListenMainApplication.getInstance();
		}
	
	/**
	 * Creates the instance on the first call and returns it on every later call; there is no
	 * locking.
	 */
	public static OldListeningManager getInstance()
		{
		if (instance == null)
			{
			instance = new OldListeningManager();
			}
		return instance;
		}
	
//============================================================================ PUBLIC ACCESSORS	
	public void addAudible(AudibleOnDemandItem item)
		{
		// Notification is skipped only when the item equals the first stored entry; the
		// delete-then-add below runs in every case.
		boolean notify = true;
		ArrayList<AudibleOnDemandItem> as = app.userInfoManager.getAudibles("continue_listening");
		if (as == null || as.size() == 0)
			{
			}
		else 
			{
			if (as.get(0).equals(item))
				notify = false;
			}		
		
		// Removes any entry with the same id before adding, so the item is stored afresh.
		app.userInfoManager.deleteAudible(item.id, "continue_listening");
		app.userInfoManager.addAudible(item, "continue_listening");

		if (notify)
			{
			this.setChanged();
			this.notifyObservers();
			}
		}
	
	@Override
	public void audioEventReceived(AudioEvent audioEvent) 
		{	
		AudibleOnDemandItem audible;
		OnDemandInfo info;
		
		try
			{
			if (audioEvent.type == AudioEvent.AudioType.ON_DEMAND)
				{
				switch (audioEvent.state)
					{
					case PLAYING:
						audible = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
						info = app.getOnDemandInfo(audible.id);
						
						lastPlayedPlaylistIdx = app.playlistIdx;
						
						if (info != null)
							{
							// Within 15 s of the end, playback restarts from 0. Otherwise, when
							// starting at 0 with a saved position that leaves at least 15 s, it
							// resumes there. With duration 600000 and saved 300000 it seeks to
							// 300000; with saved 590000 it stays at 0.
							if (app.getOnDemandPosition() + 15000 >= info.duration)
								app.seekOnDemand(0);
							else
								{
								if (app.getOnDemandPosition() == 0 && info.position > 0 && info.position + 15000 <= info.duration)
									app.seekOnDemand(info.position);
								}
							}
						
						break;
					case PROGRESS:
						if (audioEvent.data == null) return;
						
						audible = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
						int progressMs = audioEvent.data.getInt("progressMs");
						int durationMs = audioEvent.data.getInt("durationMs");
						
						// Acts only after 30 s of listening: within the last 10 s it removes the
						// audible, otherwise it adds it again. Progress 595000 of 600000 leaves
						// 5000, so the audible is deleted; 120000 of 600000 adds it.
						if (progressMs > 30*1000)
							{
							if (durationMs - progressMs < 10000)
								deleteAudible(audible.id);
							else
								addAudible(audible);
							}
						break;
					case STOPPED:
						boolean near = false;
						audible = (AudibleOnDemandItem) app.playlist.get(lastPlayedPlaylistIdx);
						info = app.getOnDemandInfo(audible.id);
						
						if (info != null)
							if (info.duration - info.position < 10000)
								near = true;
						
						// An audible stopped within 10 s of its end gets its stored position set
						// to its duration, so a later PLAYING at 0 does not seek back into it.
						if (near)
							app.onDemandServiceBinder.infoManager.updateOnDemandInfo(audible.id, info.duration, info.duration);
						
						break;
					default:
						break;
					}
				}
			}
		catch (Exception e1)
			{
			// Any exception, such as a failed cast or playlist index, is printed and the event is
			// dropped.
			e1.printStackTrace();
			}
		}
	
	public boolean containsAudibles()
		{
		return app.userInfoManager.containsAudibles("continue_listening");
		}
	
	public int countAudibles()
		{
		return app.userInfoManager.countAudibles("continue_listening");
		}
	
	/**
	 * Observers are notified only when the id was present and removed.
	 */
	public void deleteAudible(String audibleId)
		{
		if (app.userInfoManager.containsAudible(audibleId, "continue_listening"))
			{
			app.userInfoManager.deleteAudible(audibleId, "continue_listening");
			this.setChanged();
			this.notifyObservers();
			}
		}
	
	public AudibleOnDemandItem getAudible(String audibleId)
		{
		return app.userInfoManager.getAudible(audibleId, "continue_listening");
		}
	
	public ArrayList<AudibleOnDemandItem> getAudibles()
		{
		return app.userInfoManager.getAudibles("continue_listening");
		}
	
	public void init()
		{
		app.addAudioEventListener(this);
		}
	
	public ArrayList<AudibleOnDemandItem> getAudibles(int nItems)
		{
		return app.userInfoManager.getAudibles("continue_listening", nItems);
		}
	
	}
