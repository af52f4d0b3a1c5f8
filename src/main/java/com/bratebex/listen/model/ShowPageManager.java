/*
 * Turns feed lists into the flat, ordered rows of a shows page, each row a PageItem tagged with
 * its layout type. updateItems rebuilds the shared items list from scratch: an optional
 * highlighted section, an optional on-demand video section, then the full show list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;
import java.util.List;

import app.media.Logger;

public class ShowPageManager
{
    public ArrayList<PageItem> items;
    public ListenMainApplication app;

    public ShowPageManager()
    {
        app = ListenMainApplication.getInstance();
        items = new ArrayList<PageItem>();
    }

    public ArrayList<PageItem> getItems()
    {
        return items;
    }

    /**
     * Clears items first, so anyone holding the list from getItems sees it rebuilt.
     * highlightedShows may be null, but shows must not be, since the last section always iterates
     * it.
     */
    public void updateItems(ArrayList<ShowItem> shows, ArrayList<ShowItem> highlightedShows)
    {
        Logger.d("15M updateItems()");
        items.clear();

        if (highlightedShows != null && highlightedShows.size() > 0)
        {
            items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("shows_highlighted_header")));

            for (ShowItem show : highlightedShows)
            {
                items.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED, show));
            }
        }

        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasOnDemandEvents())
        {
            List<VideoEventItem> events = VideoManager.getInstance().getOnDemandEvents();

            // One event gets a padded title and a single-event row; two or more share one list row
            // under an unpadded title.
            if (events.size() == 1)
            {
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT, events.get(0)));
            }
            else
            {
                items.add(new PageItem(PageItemType.TITLE_NO_PADDING, app.getLanguageString("video_watch_on_demand")));
                items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, events));
            }
        }

        items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("shows_header")));

        for (int i = 0; i < shows.size(); i++)
        {
            // The third argument alternates by position, 0 for even indexes and 1 for odd, so rows
            // 0, 1, 2 get 0, 1, 0.
            items.add(new PageItem(PageItemType.SHOW, shows.get(i), i % 2 == 0 ? 0 : 1));
        }
    }
}
