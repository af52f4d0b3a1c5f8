/*
 * Lists the sort options, each holding the name of its display string, and maps an option to the
 * comparator used for audibles, shows or tracklist entries. The choice is made by comparing that
 * string name, and options without a dedicated comparator fall back to a default for each item
 * kind.
 */
package com.bratebex.listen.model;

import java.util.Comparator;
import java.util.Date;

public enum Sort {
    NEW_ACTIVITY("sort_activity"),
    AZ("sort_az"),
    ADDED("sort_added"),
    PUBLISHED("sort_published"),
    EXPIRY("sort_expiry"),
    TRACK_PLAYED("track_played");

    private String languageStringName;

    private Sort(String languageStringName) {
        this.languageStringName = languageStringName;
    }

    /**
     * ADDED and PUBLISHED get their own comparators; every other option, including AZ and
     * NEW_ACTIVITY, sorts audibles by expiry.
     */
    public Comparator<AudibleOnDemandItem> getAudibleComparator() {
        Comparator<AudibleOnDemandItem> comparator;

        if (languageStringName.equals("sort_added")) {
            comparator = new AudibleAddedComparator();
        } else if (languageStringName.equals("sort_published")) {
            comparator = new AudiblePublishedComparator();
        } else {
            comparator = new AudibleExpiryComparator();
        }

        return comparator;
    }

    /**
     * Only NEW_ACTIVITY sorts shows by recent episodes; all other options sort A-Z by title.
     */
    public Comparator<ShowItem> getComparator() {
        Comparator<ShowItem> comparator;

        if (languageStringName.equals("sort_activity")) {
            comparator = new ShowNewActivityComparator();
        } else {
            comparator = new ShowAZComparator();
        }

        return comparator;
    }

    public String getLanguageStringName() {
        return this.languageStringName;
    }

    /**
     * Independent of the option: every constant returns a start-position comparator.
     */
    public Comparator<TracklistItem> getTrackComparator() {
        Comparator<TracklistItem> trackComparator = new TrackTimeComparator();
        return trackComparator;
    }

    public class AudibleAddedComparator implements Comparator<AudibleOnDemandItem> {
        public int compare(AudibleOnDemandItem left, AudibleOnDemandItem right) {
            int leftOrder = left.order;
            int rightOrder = right.order;

            // Higher order values come first, so orders 1 and 5 sort as 5 then 1.
            return rightOrder - leftOrder;
        }
    }

    public class AudibleExpiryComparator implements Comparator<AudibleOnDemandItem> {
        public int compare(AudibleOnDemandItem left, AudibleOnDemandItem right) {
            Date leftExpiryDate = left.getExpiryDate();
            Date rightExpiryDate = right.getExpiryDate();

            // Earliest expiry date first.
            return leftExpiryDate.compareTo(rightExpiryDate);
        }
    }

    public class AudiblePublishedComparator implements Comparator<AudibleOnDemandItem> {
        public int compare(AudibleOnDemandItem left, AudibleOnDemandItem right) {
            // Arguments are swapped so newer publish times come first.
            int pubDateMs = Long.compare(right.getPubDateMs(), left.getPubDateMs());
            return pubDateMs;
        }
    }

    public class ShowAZComparator implements Comparator<ShowItem> {
        public int compare(ShowItem left, ShowItem right) {
            String leftName = left.title.toLowerCase().trim();
            String rightName = right.title.toLowerCase().trim();

            return leftName.compareTo(rightName);
        }
    }

    public class ShowNewActivityComparator implements Comparator<ShowItem> {
        public int compare(ShowItem left, ShowItem right) {
            // Newest first. Shows without a date (missing or unparsable) are placed after all
            // dated shows; a missing date makes the parse throw.
            Date leftDate = null;
            Date rightDate = null;
            try {
                leftDate = left.getLastEpisodePublishedDate();
            } catch (Exception e) {
            }
            try {
                rightDate = right.getLastEpisodePublishedDate();
            } catch (Exception e) {
            }
            if (leftDate == null || rightDate == null) {
                // For example, an undated left and a dated right give 1 - 0 = 1, so left sorts
                // after; two undated shows give 0.
                return (leftDate == null ? 1 : 0) - (rightDate == null ? 1 : 0);
            }
            return rightDate.compareTo(leftDate);
        }
    }

    public class TrackTimeComparator implements Comparator<TracklistItem> {
        public int compare(TracklistItem left, TracklistItem right) {
            // Ascending start position, so the earlier track comes first.
            return (int) (left.startPositionMs - right.startPositionMs);
        }
    }
}
