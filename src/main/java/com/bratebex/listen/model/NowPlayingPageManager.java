/*
 * Builds the ordered rows for the related-audibles section of a now-playing page from an audibles
 * feed and the application's current playlist entry. Callers run updateItems to rebuild the list
 * in place, then read it through getItems, which returns that same live list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

import app.media.Logger;

public class NowPlayingPageManager
	{
	/**
	 * Cap passed to the feed; receiving exactly this many audibles is what adds the view-all
	 * button.
	 */
	private static final int MAX_ITEMS = 4;
	private ArrayList<PageItem> items = new ArrayList<>();
	private ListenMainApplication app = ListenMainApplication.getInstance();
	
	public NowPlayingPageManager()
		{
		}
	
	public void clearItems()
		{
		items.clear();	
		}
	
	public ArrayList<PageItem> getItems()
		{
		return items;
		}
	
	public void updateItems(AudiblesFeed audiblesFeed, String loadMoreUrl)
		{
		Logger.d("AUD updateItems()");
		// Stays null when the playlist is empty; otherwise the current entry is cast to
		// AudibleOnDemandItem.
		AudibleOnDemandItem aod = null;
		if (app.playlist.size() != 0)
			aod = (AudibleOnDemandItem) app.playlist.get(app.playlistIdx);
		
		items.clear();
		
		if (audiblesFeed.isLoaded())
			{
			ArrayList<AudibleItem> audibles = audiblesFeed.getAudibles(aod, MAX_ITEMS, loadMoreUrl);
			Logger.d("AUD audibles.size(): "+audibles.size());
			if (audibles.size() > 0)
				{
				for (AudibleItem item : audibles)
					{		
					Logger.d("AUD PageItemType.AUDIBLE");
					// The first audible gets a very large divider plus, when preview and login are
					// both enabled, a sign-in row; later ones get a large divider. Four audibles
					// give 11 rows with the view-all block, or 12 with sign-in.
					if (items.size() == 0)
						{
						items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
						
						if (app.isAudioPreviewEnabled() && app.isUserLogInEnabled())
							items.add(new PageItem(PageItemType.SIGN_IN_BUTTON, app.getLanguageString("audibles_sign_in_button")));
						}
					else					
						items.add(new PageItem(PageItemType.LARGE_DIVIDER));
					
					items.add(new PageItem(PageItemType.AUDIBLE, item));		
					}
				
				if (audibles.size() == MAX_ITEMS)
					{
					Logger.d("AUD PageItemType.VIEW_ALL_BUTTON");
					items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));				
					items.add(new PageItem(PageItemType.VIEW_ALL_BUTTON, app.getLanguageString("now_playing_view_all")));
					items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));				
					}				
				}
			}
		else
			{
			// An unloaded feed shows a divider and a loading row; a loaded feed with no audibles
			// leaves the list empty.
			Logger.d("AUD PageItemType.LOADING");
			
			
			items.add(new PageItem(PageItemType.VERY_LARGE_DIVIDER));
			items.add(new PageItem(PageItemType.LOADING_RELATED, app.getLanguageString("now_playing_loading_related")));
			}
		}
	
	}
