/*
 * Rebuilds the home screen as one flat, ordered list of PageItem rows on each updateItems call:
 * promos, an optional top video event, the stations, a premium banner, a lower video section, an
 * ad or continue-listening row, then recommended blocks with an ad placed among them. Which rows
 * appear depends on state read from ListenMainApplication, VideoManager and ListeningManager
 * during the build.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;

public class HomePageManager
{
	/**
	 * Lists of four or more blocks get the ad before index 3, and lists of one to three blocks get
	 * it before index 1.
	 */
	public static final int AD_SHORT_LIST_MIN = 1;
	public static final int AD_SHORT_LIST_IDX = 1;
	public static final int AD_LONG_LIST_MIN = 4;
	public static final int AD_LONG_LIST_IDX = 3;

	/**
	 * getItems returns this same list, so anyone holding it sees it cleared and refilled by each
	 * rebuild.
	 */
	public ArrayList<PageItem> items = new ArrayList<PageItem>();
	public ListenMainApplication app;

	public HomePageManager()
	{
		app = ListenMainApplication.getInstance();
	}

	public ArrayList<PageItem> getItems()
	{
		return items;
	}
	
	/**
	 * stations must be non-null because it is iterated directly. A null promoBlocks or blocks adds
	 * nothing, apart from the no-blocks ad.
	 */
	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks)
	{
		items.clear();

		if (null != promoBlocks)
		{
			if (promoBlocks.size() > 0)
			{
				// One promo becomes a PROMO_TOP row, while several are wrapped together in a
				// single PROMO_TOP_LIST row.
				if (promoBlocks.size() == 1)
				{
					items.add(new PageItem(PageItemType.PROMO_TOP, promoBlocks.get(0)));
				}
				else
				{
					ArrayList<PageItem> promos = new ArrayList<PageItem>();
					for (BlockItem blockItem : promoBlocks)
					{
						promos.add(new PageItem(PageItemType.PROMO_TOP, blockItem));
					}
					
					items.add(new PageItem(PageItemType.PROMO_TOP_LIST, promos, false));
				}
			}
		}
		
		// Keeps the lower video section from adding the featured event a second time.
		boolean liveSectionShown = false;

		if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasFirstFeaturedEvent(true))
		{
			items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
			items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
			
			liveSectionShown = true;
		}
		
		items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("home_header")));

		for (StationListItem station : stations)
		{
			// Premium stations appear only when the app itself is premium.
			if (!station.isPremium() || app.isAppPremium())
			{
				items.add(new PageItem(PageItemType.STATION, station));
			}
		}

		if (app.showPremiumHomeBanner())
		{
			if (app.isAggregator())
			{
				final String code = app.getLanguageString("premium_promo_info");
				items.add(new PageItem(PageItemType.PROMO_PREMIUM, code));
			}
			else
			{
				final String name = app.getBrandName();
				String desc = app.getLanguageString("premium_promo_brand_info").replace("#BRAND#", name);
	
				items.add(new PageItem(PageItemType.PROMO_PREMIUM, desc));
			}
		}

		if (VideoManager.getInstance().isEnabled())
		{
			// tracks whether a featured event was added in this section, below the stations
			boolean featuredEventShown = false;

			if (!liveSectionShown)
			{
				if (VideoManager.getInstance().hasFirstFeaturedEvent(false))
				{
					items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
					items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
					
					featuredEventShown = true;
				}
			}

			if (VideoManager.getInstance().hasLivestreamEvents())
			{
				// A single livestream gets a heading, or a divider when the featured event just
				// added one. If the featured event was shown at the top instead,
				// featuredEventShown is false here, so a new heading is added.
				if (VideoManager.getInstance().totalLivestreamEvents() == 1)
				{
					if (!featuredEventShown)
					{
						items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
					}
					else
					{
						// divider with no title below the featured event
						items.add(new PageItem(PageItemType.LARGE_DIVIDER));
					}
					
					items.add(new PageItem(PageItemType.VIDEO_EVENT, (VideoEventItem) VideoManager.getInstance().getLivestreamEvents().get(0)));
				}
				else
				{
					// title without padding above the scrolling list
					if (!featuredEventShown)
					{
						items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_live")));
					}
					
					// multiple livestreams go in a horizontal scroll pane
					items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, VideoManager.getInstance().getLivestreamEvents()));
				}
			}
		}

		// With no recommended blocks, the ad gets its own AD_NO_BLOCKS row.
		if ((null == blocks || blocks.size() == 0) && app.hasAdUnitId())
		{
			items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getAdUnitId()));
		}
		
		final boolean showShows = app.showsFeed.hasShows();

		if (showShows && app.isUserLoggedIn() && ListeningManager.getInstance().containsAudibles())
		{
			items.add(new PageItem(PageItemType.CONTINUE_LISTENING));
		}

		if (null != blocks)
		{
			if (blocks.size() > 0)
			{
				// Added whenever blocks is non-empty, even if every block is then dropped as
				// PROMO_AUDIO.
				items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("home_recommends_header").replace("#STATION#", app.getBrandName())));
				
				for (int index = 0; index < blocks.size(); index++)
				{
					// insert an ad among the blocks
					if (app.hasAdUnitId() )
					{
						// The ad goes before the block at the chosen index. With 5 blocks it sits
						// between the third and fourth, and with 3 blocks between the first and
						// second. With 1 block, index 1 is never reached, so no ad appears.
						if ( blocks.size() >= AD_LONG_LIST_MIN && index == AD_LONG_LIST_IDX )
						{
							// only add ad if there are blocks around it
							items.add( new PageItem( PageItemType.AD, app.getAdUnitId() ) );
						}
						else if ( blocks.size() >= AD_SHORT_LIST_MIN && blocks.size() < AD_LONG_LIST_MIN
									&& index == AD_SHORT_LIST_IDX )
						{
							// only add ad if there are blocks around it
							items.add( new PageItem( PageItemType.AD, app.getAdUnitId() ) );
						}
					}

					BlockItem item = blocks.get(index);
					// PROMO_AUDIO blocks are dropped when the shows feed has no shows; other
					// blocks keep their own type as the row type.
					if (showShows || item.getType() != PageItemType.PROMO_AUDIO)
					{
						items.add(new PageItem(item.getType(), item));
					}
				}
			}
		}
	}

	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks, String code, int count)
	{
	}
}
