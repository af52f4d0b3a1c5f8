package com.bratebex.listen.model;

import java.util.ArrayList;

/**
 * Rows of a brand's page: its promotions, a title in the brand's name and colour, the brand's
 * stations (premium-only ones only for a premium app), a row opening its shows and its recommended blocks.
 */
public class BrandPageManager extends HomePageManager
{
	@Override
	public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> blocks, String brandName, int brandColor)
	{
		// The list is cleared first, so each call rebuilds the page from these arguments alone and
		// no rows carry over from an earlier feed.
		items.clear();

		if (promoBlocks != null && promoBlocks.size() > 0)
		{
			// A single promotion gets its own row. Two or more are wrapped into one PROMO_TOP_LIST
			// row.
			if (promoBlocks.size() == 1)
			{
				items.add(new PageItem(PageItemType.PROMO_TOP, promoBlocks.get(0)));
			}
			else
			{
				ArrayList<PageItem> promos = new ArrayList<>();
				for (BlockItem blockItem : promoBlocks)
				{
					promos.add(new PageItem(PageItemType.PROMO_TOP, blockItem));
				}
				items.add(new PageItem(PageItemType.PROMO_TOP_LIST, promos, false));
			}
		}

		items.add(new PageItem(PageItemType.TITLE, brandName, brandColor));

		// A null station list still leaves the title row in place.
		if (stations != null)
		{
			for (StationListItem stationListItem : stations)
			{
				if (!stationListItem.isPremium() || app.isAppPremium())
					items.add(new PageItem(PageItemType.STATION, stationListItem));
			}
		}

		// The row that opens the brand's shows (HomeAdapter binds it with the brand's name and colour), once they load.
		if (app.brandShowsFeed != null && app.brandShowsFeed.hasShows())
			items.add(new PageItem(PageItemType.SHOWS, brandName, brandColor));

		if (blocks != null && blocks.size() > 0)
		{
			String title = app.getLanguageString("home_recommends_header");
			// Without a brand name the header keeps its #STATION# placeholder. A missing string
			// gives a title row with null text.
			if (title != null && brandName != null)
				title = title.replace("#STATION#", brandName);
			items.add(new PageItem(PageItemType.TITLE, title));

			for (BlockItem blockItem : blocks)
			{
				items.add(new PageItem(blockItem.getType(), blockItem));
			}
		}

		// The divider closes the page even when every list was null or empty.
		items.add(new PageItem(PageItemType.LARGE_DIVIDER));
	}
}
