/*
 * Builds the ordered rows of a show's episode page from a ShowItem and its AudiblesFeed.
 * updateItems rebuilds items from scratch: header image, optional description, optional sign-in
 * button, a seasons tab when the feed has more than one season, a teaser section for non-premium
 * users, the chosen season's episodes each followed by a large divider, and a load-more row while
 * the feed reports another page. getItems returns the same list instance, so holders see it change
 * on the next update.
 */
package com.bratebex.listen.model;

import com.bratebex.listen.controller.ListenMainApplication;

import java.util.ArrayList;

import app.media.Logger;

public class AudiblesPageManager
{
    private ArrayList<PageItem> items = new ArrayList<>();

    private ListenMainApplication app;

    public AudiblesPageManager() {
        app = ListenMainApplication.getInstance();
    }

    public ArrayList<PageItem> getItems() {
        return items;
    }

    public void updateItems(ShowItem show, AudiblesFeed audiblesFeed, int currentSeason) {

        Logger.d("AUD updateItems()");

        items.clear();

        Logger.d("AUD PageItemType.IMAGE");
        items.add(new PageItem(PageItemType.IMAGE, show));

        if (show.getDescription() != null) {
            Logger.d("AUD PageItemType.DESCRIPTION");
            items.add(new PageItem(PageItemType.DESCRIPTION, show));
        }

        // The sign-in row needs previews and login enabled, a logged-out user, and a show that is
        // not premium-only.
        if (app.isAudioPreviewEnabled() && app.isUserLogInEnabled() && !app.isUserLoggedIn() && !show.isPremiumOnly) {
            items.add(new PageItem(PageItemType.SIGN_IN_BUTTON, app.getLanguageString("audibles_sign_in_button")));
        }

        if (audiblesFeed.hasMultipleSeasons()) {

            Logger.d("AUD PageItemType.SEASONS_TAB");

            Logger.d("AUD seasons: " + audiblesFeed.getSeasonNumbers().toString());

            // getSeasonNumbers builds a new list per call, so the tab receives its own copy with
            // -1 at the end.
            items.add(new PageItem(PageItemType.SEASONS_TAB, audiblesFeed.getSeasonNumbers()));
            items.add(new PageItem(PageItemType.DIVIDER));
        }

        // Uses the user's premium state, while the feed filtered items by the app's premium state.
        boolean premium = app.isUserPremium();
        if (!premium) {

            ArrayList<AudibleItem> teasers = audiblesFeed.getAudiblesTeasers();

            if (teasers != null && teasers.size() > 0) {

                // Logged-in users get the title without padding, as no sign-in button sits above
                // it.
                PageItemType pageItemType = app.isUserLoggedIn() ? PageItemType.TITLE_NO_PADDING : PageItemType.TITLE;

                items.add(new PageItem(pageItemType, app.getLanguageString("audibles_teaser_episodes")));

                items.add(new PageItem(PageItemType.DIVIDER));

                for (AudibleItem audible:teasers) {
                    Logger.d("AUD PageItemType.AUDIBLE");
                    items.add(new PageItem(PageItemType.AUDIBLE, audible));
                    items.add(new PageItem(PageItemType.LARGE_DIVIDER));
                }

                // The "all episodes" title is added only when teasers were shown, to separate the
                // two lists.
                items.add(new PageItem(PageItemType.TITLE, app.getLanguageString("audibles_all_episodes")));
            }
        }

        Logger.d("AUD currentSeason: " + currentSeason);

        // This is the feed's shared display list, read at once before any other getter refills it.
        ArrayList<AudibleItem> audibles = audiblesFeed.getAudiblesBySeason(currentSeason);

        for (AudibleItem audible:audibles) {
            Logger.d("AUD PageItemType.AUDIBLE");
            items.add(new PageItem(PageItemType.AUDIBLE, audible));
            items.add(new PageItem(PageItemType.LARGE_DIVIDER));
        }

        if (audiblesFeed.hasNextPage()) {
            items.add(new PageItem(PageItemType.LOAD_MORE_BUTTON, app.getLanguageString("audibles_load_more_button")));
        }
    }
}
