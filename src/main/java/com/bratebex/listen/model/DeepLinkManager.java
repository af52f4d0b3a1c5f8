/*
 * Holds the single deep link the app is currently handling, turning an incoming Uri into a
 * DeepLink whose action is chosen from the Uri's host. setLink replaces the stored link, hasLink
 * and getDeepLink read it, and clearLink drops it. A universal link id is stored alongside it,
 * independently.
 */
package com.bratebex.listen.model;

import android.net.Uri;

import app.media.Logger;

/**
 * Manager of the Deep Link or Universal Link received by the app.
 */
public class DeepLinkManager
{
    private static final String URI_HOST_HOME = "home";

    private static final String URI_HOST_SHOWS = "shows";

    private static final String URI_HOST_QUEUE = "queue";

    private static final String URI_HOST_MY_LIST = "mylist";

    private static final String URI_HOST_SETTINGS = "settings";

    private static final String URI_HOST_LISTEN_AGAIN = "listenagain";

    private static final String URI_HOST_BOX_SET = "boxset";

    private static final String URI_HOST_PODCAST = "podcast";

    private static final String URI_HOST_RADIO = "radio";

    private static final String URI_HOST_WEB = "web";

    private static final String URI_HOST_LOGIN = "login";

    private static final String URI_HOST_BRAND = "brand";

    private static final String URI_HOST_PREMIUM = "premium";

    private static final String URI_HOST_EVENT = "event";

    private static final String URI_HOST_ALEXA_FLOW = "alexa-flow";

    private static DeepLinkManager instance = null;

    /**
     * The only link held; each setLink call overwrites it.
     */
    private DeepLink link = null;

    /**
     * Kept separately from link, so clearLink leaves it in place.
     */
    private String universalLinkId;

    private String defaultAction = null;

    private String defaultStation = null;

    public DeepLinkManager()
    {
    }

    /**
     * Matches the host exactly and case-sensitively against the known names. A null host gives
     * NONE, and any other unknown host is treated as STATION_CODE. For example, a Uri with host
     * "xyz" and no path becomes STATION_CODE, and DeepLink then sets segment1 to "xyz" with play
     * true.
     */
    private DeepLinkActionType getAction(Uri uri)
    {
        String host = uri.getHost();

        if (host == null)
            return DeepLinkActionType.NONE;

        if (host.equals(URI_HOST_HOME))
            return DeepLinkActionType.HOME;

        if (host.equals(URI_HOST_SHOWS))
            return DeepLinkActionType.SHOWS;

        if (host.equals(URI_HOST_QUEUE))
            return DeepLinkActionType.QUEUE;

        if (host.equals(URI_HOST_MY_LIST))
            return DeepLinkActionType.MY_LIST;

        if (host.equals(URI_HOST_SETTINGS))
            return DeepLinkActionType.SETTINGS;

        if (host.equals(URI_HOST_LISTEN_AGAIN))
            return DeepLinkActionType.LISTEN_AGAIN;

        if (host.equals(URI_HOST_BOX_SET))
            return DeepLinkActionType.BOX_SET;

        if (host.equals(URI_HOST_PODCAST))
            return DeepLinkActionType.PODCAST;

        if (host.equals(URI_HOST_RADIO))
            return DeepLinkActionType.RADIO;

        if (host.equals(URI_HOST_WEB))
            return DeepLinkActionType.WEB;

        if (host.equals(URI_HOST_LOGIN))
            return DeepLinkActionType.LOGIN;

        if (host.equals(URI_HOST_BRAND))
            return DeepLinkActionType.BRAND;

        if (host.equals(URI_HOST_PREMIUM))
            return DeepLinkActionType.PREMIUM;

        if (host.equals(URI_HOST_EVENT))
            return DeepLinkActionType.EVENT;

        if (host.equals(URI_HOST_ALEXA_FLOW))
            return DeepLinkActionType.ALEXA_FLOW;

        return DeepLinkActionType.STATION_CODE;
    }

    /**
     * Creates the shared instance on first call. The constructor is public, so other instances can
     * still be made, and they do not share this one's link.
     */
    public static DeepLinkManager getInstance()
    {
        if (instance == null)
            instance = new DeepLinkManager();

        return instance;
    }

    public void clearLink()
    {
        Logger.d("LNK clearLink()");
        link = null;
    }

    public DeepLink getDeepLink()
    {
        return link;
    }

    public String getUniversalLinkId()
    {
        Logger.d("LNK getUniversalLinkId()");
        return universalLinkId;
    }

    public boolean hasLink()
    {
        return (link != null);
    }

    public void setDefaultAction(String defaultAction)
    {
        this.defaultAction = defaultAction;
    }

    public void setDefaultStation(String defaultStation)
    {
        this.defaultStation = defaultStation;
    }

    /**
     * A null Uri clears the link. Otherwise the encoded path and query are passed on, and DeepLink
     * decodes only the query.
     */
    public void setLink(Uri data)
    {
        Logger.d("LNK setLink(" + (data != null ? data.toString() : null) + ")");

        if (data != null)
        {
            link = new DeepLink(getAction(data), data.getHost(), data.getEncodedPath(), data.getEncodedQuery());
        }
        else
        {
            link = null;
        }
    }

    public void setUniversalLinkId(String universalLinkId)
    {
        Logger.d("LNK setUniversalLinkId(" + universalLinkId + ")");
        this.universalLinkId = universalLinkId;
    }
}
