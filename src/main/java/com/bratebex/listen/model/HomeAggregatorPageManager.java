/*
 * Rebuilds the home screen as a flat list of PageItem rows in a fixed order: top promos, a
 * featured video either before or after the live stations, a premium banner, livestreams, continue
 * listening, highlighted podcasts, recommended blocks with an ad among them, and a closing
 * divider. Each updateItems call clears the inherited list and refills it from its arguments, the
 * app settings and the video, listening and shows managers.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;

public class HomeAggregatorPageManager extends HomePageManager
{
    public HomeAggregatorPageManager()
    {
        app = ListenMainApplication.getInstance();
    }
    
    @Override
    public ArrayList<PageItem> getItems()
    {
        // Returns the list itself, which the next updateItems call clears and refills.
        return items;
    }
    
    @Override
    public void updateItems(ArrayList<StationListItem> stations, ArrayList<BlockItem> promoBlocks, ArrayList<BlockItem> recommendedBlocks)
    {
        items.clear();
    
        // Top promos
        if (promoBlocks != null && promoBlocks.size() > 0)
        {
            // One promo becomes a single row; two or more are nested in one PROMO_TOP_LIST row.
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
    
        // Records whether the featured video was already placed before the stations, so it is not
        // added a second time below them.
        boolean hasLiveEvent = false;
    
        // Maybe the first featured video (if we need it before the listen live section)
        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasFirstFeaturedEvent(true))
        {
            hasLiveEvent = true;
    
            items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
            items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
        }
    
        // Listen live
        items.add(new PageItem(PageItemType.LISTEN_LIVE, app.getLanguageString("home_featured_stations_header"), app.getLanguageString("home_all_stations_button")));
    
        // stations must not be null. Premium stations are skipped unless the app itself is
        // premium.
        for (StationListItem stationListItem : stations)
        {
            if (!stationListItem.isPremium() || app.isAppPremium())
                items.add(new PageItem(PageItemType.STATION, stationListItem));
        }
        
        // Promoted premium
        String title = app.getLanguageString("premium_promo_info");
        if (app.showPremiumHomeBanner())
            items.add(new PageItem(PageItemType.PROMO_PREMIUM, title));
    
        // Maybe the second featured video (if we need it after the listen live section)
        if (VideoManager.getInstance().isEnabled())
        {
            // Tracks whether a watch-live title already heads this section, so the livestream rows
            // below add a divider or no title instead of a second title.
            boolean videoTitleDisplayed = false;
        
            if (!hasLiveEvent && VideoManager.getInstance().hasFirstFeaturedEvent(false))
            {
                videoTitleDisplayed = true;
            
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT, VideoManager.getInstance().getFirstFeaturedEvent()));
            }
        
            // Livestreaming video events
            if (VideoManager.getInstance().hasLivestreamEvents())
            {
                // A single livestream gets its own row, after a title or, when the featured
                // video's title is already shown, after a large divider. Several livestreams go
                // into one VIDEO_EVENT_LIST row, with a no-padding title only if no title is shown
                // yet.
                if (VideoManager.getInstance().totalLivestreamEvents() == 1)
                {
                    if (!videoTitleDisplayed)
                        items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_live")));
                    else
                        items.add(new PageItem(PageItemType.LARGE_DIVIDER));

                    items.add(new PageItem(PageItemType.VIDEO_EVENT, (VideoEventItem) VideoManager.getInstance().getLivestreamEvents().get(0)));
                }
                else
                {
                    if (!videoTitleDisplayed)
                        items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_live")));

                    items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, VideoManager.getInstance().getLivestreamEvents()));
                }
            }
        }
    
        // Continue Listening
        if (ListeningManager.getInstance().containsAudibles())
            items.add(new PageItem(PageItemType.CONTINUE_LISTENING));
    
        // Highlighted podcasts
        ArrayList<ShowItem> highlightedPodcasts = app.showsFeed.getHighlightedPodcasts();
        if (highlightedPodcasts != null && highlightedPodcasts.size() > 0)
        {
            title = app.getLanguageString("home_featured_aod_header");
            items.add(new PageItem(PageItemType.TITLE, title));
            ArrayList<PageItem> nestedItems = new ArrayList<>();
            for (ShowItem showItem : highlightedPodcasts)
            {
                nestedItems.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, showItem, 2));
            }
            // The divider is the last nested row, so it follows the final highlighted podcast
            // inside the list row.
            nestedItems.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
            items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, nestedItems, false));
        }
    
        // Show Ad in case we have no blocks
        if (recommendedBlocks == null || recommendedBlocks.size() == 0)
        {
            // The standalone ad needs an ad unit id; without one the page has no ad here.
            if (app.hasAdUnitId())
                items.add(new PageItem(PageItemType.AD_NO_BLOCKS, app.getAdUnitId()));
        }

        // Recommended blocks, with an ad placed among them
        if (recommendedBlocks != null && recommendedBlocks.size() > 0)
        {
            title = app.getLanguageString("home_recommends_header");
            // Puts the brand name in place of the #STATION# marker in the localised header.
            title = title.replace("#STATION#", app.getBrandName());
            items.add(new PageItem(PageItemType.TITLE, title));
            
            for (int index = 0; index < recommendedBlocks.size(); index++)
            {
                if (app.hasAdUnitId())
                {
                    // The ad goes before block 3 when there are four or more blocks, otherwise
                    // before block 1. Five blocks give B0 B1 B2 ad B3 B4 and two give B0 ad B1. A
                    // single block never reaches index 1, so it gets no ad.
                    if (recommendedBlocks.size() >= 4 && index == 3)
                    {
                        items.add(new PageItem(PageItemType.AD, app.getAdUnitId()));
                    }
                    else if (recommendedBlocks.size() >= 1 && recommendedBlocks.size() < 4 && index == 1)
                    {
                        items.add(new PageItem(PageItemType.AD, app.getAdUnitId()));
                    }
                }
            
                BlockItem blockItem = recommendedBlocks.get(index);
                // Each block's row type comes from the block itself rather than a fixed type.
                items.add(new PageItem(blockItem.getType(), blockItem));
            }
        }
    
        // And finally add empty space after the list
        items.add(new PageItem(PageItemType.LARGE_DIVIDER));
    }
}
