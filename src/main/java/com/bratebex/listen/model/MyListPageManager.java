package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.Logger;

/**
 * Generates the "My List" page of the app.
 */
public class MyListPageManager {

    private ListenMainApplication app = ListenMainApplication.getInstance();

    private Sort currentSort = Sort.ADDED;

    public MyListPageManager() {
    }

    /**
     * Sorts the passed list in place when showSort is set, so the caller's list order changes.
     */
    public ArrayList<PageItem> getItems(List<AudibleOnDemandItem> myListAudibles, boolean showSort) {
        Logger.d("updateItems()");
        ArrayList<PageItem> items = new ArrayList<>();

        if (showSort) {
            // Add sort option with default sort.
            items.add(new PageItem(PageItemType.SORT, currentSort.getLanguageStringName()));

            // Sort audibles.
            Collections.sort(myListAudibles, currentSort.getAudibleComparator());
        }

        // Create page item for each.
        for (AudibleOnDemandItem audible : myListAudibles) {
            items.add(new PageItem(PageItemType.AUDIBLE, audible));

            // Add a divider page item.
            items.add(new PageItem(PageItemType.DIVIDER));
        }
        return items;
    }

    /**
     * Sort used for sorting the list of audibles.
     * @param sort chosen method of sorting myListAudibles
     */
    public void setCurrentSort(Sort sort) {
        currentSort = sort;
    }
}
