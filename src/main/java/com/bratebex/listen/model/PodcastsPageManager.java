/*
 * Rebuilds the podcasts page as a flat list of PageItem rows in a fixed order: page title,
 * featured podcasts, podcast categories, on-demand video events when enabled, then every podcast
 * in the given list. Featured podcasts and larger categories are packed into one nested list row,
 * while small categories and the full list are laid out as left and right column cells.
 * updateItems replaces the list in place, and getItems returns that same list.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.media.Logger;

public class PodcastsPageManager
{
    private ArrayList<PageItem> items = new ArrayList<>();
    private ListenMainApplication app = ListenMainApplication.getInstance();

    public PodcastsPageManager() {
    }

    public ArrayList<PageItem> getItems() {
        return this.items;
    }

    public void updateItems(ArrayList<ShowItem> showsList) {
        Logger.d("15M updateItems()");
        this.items.clear();
        this.items.add(new PageItem(PageItemType.TITLE, this.app.getLanguageString("main_navbar_podcasts")));

        ArrayList<ShowItem> highlightedPodcasts = this.app.showsFeed.getHighlightedPodcasts();
        if (highlightedPodcasts != null && highlightedPodcasts.size() > 0) {
            this.items.add(new PageItem(PageItemType.TITLE, this.app.getLanguageString("home_featured_aod_header")));
            // All featured podcasts go into one full-width PODCAST_HIGHLIGHTED_LIST row, closed by
            // a divider row.
            ArrayList<PageItem> temp = new ArrayList<>();
            Iterator it = highlightedPodcasts.iterator();
            while (it.hasNext()) {
                temp.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, (ShowItem) it.next(), PageItem.COLUMN_FULL_WIDTH));
            }
            temp.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
            this.items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, temp, false));
        }

        HashMap<String, ArrayList<ShowItem>> categories = this.app.showsFeed.getPodcastCategories();
        if (!(categories == null || categories.isEmpty())) {
            ArrayList<String> keys = new ArrayList<>(categories.keySet());
            // Sorts ignoring case, so "news" and "Music" come out as Music, then news.
            Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);

            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String category = (String) it.next();
                // The page title row is already present, so this yields TITLE_NO_PADDING for every
                // category.
                this.items.add(new PageItem(this.items.size() == 0 ? PageItemType.TITLE : PageItemType.TITLE_NO_PADDING, category));
                ArrayList<ShowItem> showsInCategory = categories.get(category);
                // One show fills the left cell and two fill left and right. Any other count, zero
                // included, becomes a nested list row ending in a divider.
                switch (showsInCategory.size()) {
                    case 1:
                        this.items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, showsInCategory.get(0), PageItem.COLUMN_LEFT));
                        break;
                    case 2:
                        this.items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, showsInCategory.get(0), PageItem.COLUMN_LEFT));
                        this.items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, showsInCategory.get(1), PageItem.COLUMN_RIGHT));
                        break;
                    default:
                        ArrayList<PageItem> temp2 = new ArrayList<>();
                        Iterator iit = showsInCategory.iterator();
                        while (iit.hasNext()) {
                            temp2.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED, (ShowItem) iit.next(), PageItem.COLUMN_FULL_WIDTH));
                        }
                        temp2.add(new PageItem(PageItemType.SHOW_HIGHLIGHTED_DIVIDER));
                        // The true flag, like false above, only selects the list constructor.
                        this.items.add(new PageItem(PageItemType.PODCAST_HIGHLIGHTED_LIST, temp2, true));
                        break;
                }
            }
        }

        if (VideoManager.getInstance().isEnabled() && VideoManager.getInstance().hasOnDemandEvents()) {
            List<VideoEventItem> onDemandEvents = VideoManager.getInstance().getOnDemandEvents();
            // A single on-demand event gets a padded title and its own row; any other count shares
            // one list row under an unpadded title.
            if (onDemandEvents.size() == 1) {
                this.items.add(new PageItem(PageItemType.TITLE, this.app.getLanguageString("video_watch_on_demand")));
                this.items.add(new PageItem(PageItemType.VIDEO_EVENT, onDemandEvents.get(0)));
            } else {
                this.items.add(new PageItem(PageItemType.TITLE_NO_PADDING, this.app.getLanguageString("video_watch_on_demand")));
                this.items.add(new PageItem(PageItemType.VIDEO_EVENT_LIST, onDemandEvents));
            }

        }

        this.items.add(new PageItem(PageItemType.TITLE, this.app.getLanguageString("podcasts_all_podcasts_header")));
        // Alternates columns by index, so shows 0, 2, 4 go left and 1, 3, 5 go right.
        for (int i = 0; i < showsList.size(); i++) {
            this.items.add(new PageItem(PageItemType.PODCAST, showsList.get(i), i % 2 == 0 ? PageItem.COLUMN_LEFT : PageItem.COLUMN_RIGHT));
        }
    }
}
