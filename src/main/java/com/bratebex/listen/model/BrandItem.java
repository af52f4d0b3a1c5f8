package com.bratebex.listen.model;

/**
 * The brand block of the init feed.
 */
public class BrandItem {
    /**
     * Values are stored exactly as given, with no parsing or checks. color stays a string, and
     * each field is null until its setter runs. podcastContentPriority has a setter but no getter
     * in this class.
     */
    private String code;
    private String name;
    private String color;
    private String whiteLogoImageUrl;
    private String splashLogoImageUrl;
    private String privacyUrl;
    private String termsUrl;
    private String podcastContentPriority;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public void setName(String name) { this.name = name; }
    public void setColor(String color) { this.color = color; }
    public void setWhiteLogoImageUrl(String url) { this.whiteLogoImageUrl = url; }
    public void setSplashLogoImageUrl(String url) { this.splashLogoImageUrl = url; }
    public void setPrivacyUrl(String url) { this.privacyUrl = url; }
    public void setTermsUrl(String url) { this.termsUrl = url; }
    public void setPodcastContentPriority(String priority) { this.podcastContentPriority = priority; }
    public String getName() { return name; }
    public String getColor() { return color; }
    public String getWhiteLogoImageUrl() { return whiteLogoImageUrl; }
    public String getSplashLogoImageUrl() { return splashLogoImageUrl; }
    public String getPrivacyUrl() { return privacyUrl; }
    public String getTermsUrl() { return termsUrl; }
}
