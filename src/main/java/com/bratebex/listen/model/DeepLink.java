/*
 * Splits a link's path into up to two named segments and a play flag. It also keeps the
 * URL-decoded query, and getUrl returns the part of that query after its first '='.
 */
package com.bratebex.listen.model;

import java.net.URLDecoder;

/**
 * Data structure that models a Deep Link or Universal Link.
 */
public class DeepLink
{
    public DeepLinkActionType action;

    public String host;

    public String segment1;

    public String segment2;

    public String query;

    public boolean play = false;

    public boolean fromBlocksFeed = false;

    /**
     * Constructor used to parse the Deep Link or Universal Link.
     *
     * @param path the encoded path, split on '/' into segments
     */
    public DeepLink(DeepLinkActionType action, String hostname, String path, String query)
    {
        this.action = action;

        // Splitting a path with a leading slash yields an empty first element, so the first real
        // segment is at index 1: "/shows/abc/play" gives segment1 "shows", segment2 "abc" and play
        // true.
        String[] segments = path == null ? null : path.split("/");

        host = hostname;
        // A null path, "" or "/" leaves at most one element, so the host itself becomes segment1
        // and the link plays.
        if (segments == null || segments.length <= 1)
        {
            segment1 = hostname;
            play = true;
        }

        if (segments != null && segments.length > 1)
            segment1 = segments[1];

        if (segments != null && segments.length > 2)
        {
            if (segments[2].equals("play"))
            {
                play = true;
            }
            else
            {
                segment2 = segments[2];
            }
        }

        // A fourth segment is only checked for "play"; any other value there, and anything deeper,
        // is ignored.
        if (segments != null && segments.length > 3)
        {
            if (segments[3].equals("play"))
            {
                play = true;
            }
        }

        if (query != null)
        {
            try
            {
                // If decoding fails, the query stays null and getUrl returns null.
                this.query = URLDecoder.decode(query, "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public String getHost()
    {
        return host;
    }

    public String getUrl()
    {
        if (query != null)
        {
            try
            {
                // With no '=' the index is -1 and the whole query is returned; "url=abc" returns
                // "abc".
                int index = query.indexOf('=');
                return query.substring(index + 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isFromBlocksFeed()
    {
        return fromBlocksFeed;
    }

    public void setFromBlocksFeed(boolean fromBlocksFeed)
    {
        this.fromBlocksFeed = fromBlocksFeed;
    }

    @Override
    public String toString()
    {
        return "DeepLink{" +
                "action='" + action.name() + '\'' +
                ", segment1='" + (segment1 == null ? "null" : segment1) + '\'' +
                ", segment2='" + (segment2 == null ? "null" : segment2) + '\'' +
                ", query='" + (query == null ? "null" : query) + '\'' +
                ", play='" + play + '\'' +
                ", fromBlocksFeed='" + fromBlocksFeed + '\'' +
                '}';
    }
}
