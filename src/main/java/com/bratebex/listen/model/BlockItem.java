/*
 * Gson model of a promo block with buttons, images, dates and audience targeting. Helper methods
 * pick button and image fields by index or type, map the type string to a page row type and icon,
 * and decide from targeting whether premium or non-premium users see the block. Equality uses only
 * title, subtitle and url.
 */
package com.bratebex.listen.model;

import app.res.DrawableRes;

import java.util.ArrayList;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class BlockItem
{
    /**
     * Indexes passed to getButtonText and getButtonUrl for the first and second button.
     */
    public static final int BUTTON1_IDX = 0;
    public static final int BUTTON2_IDX = 1;

    public String title;
    public String subtitle;
    public String slug;
    public String type;
    public String status;
    public ButtonsItem buttons;
    public ImagesItem images;
    public boolean closed = false;
    public String url;
    @SerializedName("published_at")
    public String publishedAt;
    @SerializedName("is_premium_only")
    public boolean isPremiumOnly;
    @SerializedName("expires_at")
    public String expiresAt;
    @SerializedName("highlighted_until")
    public String highlightedUntil;
    @SerializedName("application_id")
    public String applicationId;

    /**
     * Filled by Gson from the "targeting" key and read only by the premium checks below.
     */
    private String targeting;

    public String getButtonText(int index)
    {
        // An index past the end returns null instead of throwing; the index must not be negative.
        if (buttons != null && buttons.data != null && buttons.data.size() > index) {
            return buttons.data.get(index).text;
        }
        return null;
    }

    public String getButtonUrl(int index)
    {
        if (buttons != null && buttons.data != null && buttons.data.size() > index) {
            return buttons.data.get(index).url;
        }
        return null;
    }

    /**
     * Takes the first image's url, then lets each "highlighted" image replace it, so the last
     * highlighted wins, e.g. [feed A, highlighted B, highlighted C] gives C and no highlighted
     * image gives A. Images after the first need a non-null type.
     */
    public String getHighlightedImageUrl()
    {
        String url = null;
        if (images != null && images.data != null && images.data.size() > 0) {
            for (BlockImageItem image : images.data) {
                if (url == null || image.type.equals("highlighted")) {
                    url = image.url;
                }
            }
        }
        return url;
    }

    /**
     * Same selection as getHighlightedImageUrl but prefers the last image typed "feed".
     */
    public String getImageUrl()
    {
        String url = null;
        if (images != null && images.data != null && images.data.size() > 0) {
            for (BlockImageItem image : images.data) {
                if (url == null || image.type.equals("feed")) {
                    url = image.url;
                }
            }
        }
        return url;
    }

    public String getInfoText()
    {
        if (subtitle != null) {
            return subtitle.trim();
        }
        return null;
    }

    /**
     * Substring match, so any type containing "episode" or "listenagain" is audio; type must be
     * non-null.
     */
    public PageItemType getType()
    {
        if (type.contains("episode") || type.contains("listenagain")) {
            return PageItemType.PROMO_AUDIO;
        } else {
            return PageItemType.PROMO_GENERIC;
        }
    }

    /**
     * Exact match only; any other type, including audio types, gets the generic audio icon.
     */
    public int getTypeImageResId()
    {
        if (type.equals("video")) {
            return DrawableRes.video;
        } else if (type.equals("news")) {
            return DrawableRes.news;
        } else if (type.equals("competition")) {
            return DrawableRes.competition;
        } else if (type.equals("tickets")) {
            return DrawableRes.tickets;
        } else if (type.equals("offer")) {
            return DrawableRes.offer;
        } else if (type.equals("coming_up")) {
            return DrawableRes.coming_up;
        }

        return DrawableRes.audio;
    }

    /**
     * Two blocks with the same title, subtitle and url are equal even if type, status or images
     * differ; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BlockItem blockItem = (BlockItem) o;
        return Objects.equals(title, blockItem.title) && Objects.equals(subtitle, blockItem.subtitle)
                && Objects.equals(url, blockItem.url);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(title, subtitle, url);
    }

    @Override
    public String toString()
    {
        return "BlockItem{" + "title='" + title + '\'' + ", type='" + type + '\'' + '}';
    }

    public static class ButtonsItem
    {
        public ArrayList<BlockButtonItem> data;
    }

    public static class ImagesItem
    {
        public ArrayList<BlockImageItem> data;
    }

    /**
     * A null targeting counts as non-premium only, and "all_users" satisfies both checks.
     */
    public boolean isNonPremiumBlock() {
        return targeting == null || targeting.equals("all_users") || targeting.equals("non_premium_users");
    }

    public boolean isPremiumBlock() {
        return targeting != null && (targeting.equals("all_users") || targeting.equals("premium_users"));
    }
}
