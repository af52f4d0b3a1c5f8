package com.bratebex.listen.model;

import java.util.Date;

/**
 * The settings block of the init feed, filled in place by InitContentHandler.
 */
public class SettingsItem {

    public enum AppLoginType { ENABLED, OPTIONAL, DISABLED }

    /**
     * Fields the feed doesn't set keep Java's defaults: 0, false or null.
     */
    public int newPodcasts;
    public SignInIncentiveItem signInIncentiveItem;
    public boolean hqOptions;
    public boolean shouldNag;
    public boolean skipLogin;
    public AppLoginType appLoginType;
    public String streamParams;
    public Date expireTime;
    public boolean newsletter;
    public boolean spam;
    public String appIncentiveText;
    public String appRateMeTitle;
    public String appRateMeMessage;
    public String appRateMeYes;
    public String appRateMeNo;
    public String appRateMeLater;
    public String appLanguage;
    public int audioPreviewLength;
    public String audioPreviewExpiryText;
    public boolean autoplay;
    public boolean isPremiumEnabled;
    public String oblenoInstallId;
    public String oblenoPlayerId;
    public boolean oblenoGdpr;
    public String appType;
    public String deeplink;
}
