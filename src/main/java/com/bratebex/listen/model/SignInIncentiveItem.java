/*
 * Holds the benefit texts, web link, skip count and device images of a sign-in incentive. The
 * getters return the fields unchanged, except the skip count, which is parsed to an int.
 */
package com.bratebex.listen.model;

public class SignInIncentiveItem {

    public String signInIncentiveBenefit1;

    public String signInIncentiveBenefit2;

    public String signInIncentiveBenefit3;

    public String signInIncentiveWebUrl;

    public String signInIncentiveTotalSkips;

    public String signInIncentiveMobileImage;

    public String signInIncentiveTabletImage;

    public String getBenefit1() {
        return this.signInIncentiveBenefit1;
    }

    public String getBenefit2() {
        return this.signInIncentiveBenefit2;
    }

    public String getBenefit3() {
        return this.signInIncentiveBenefit3;
    }

    public String getMobileImage() {
        return this.signInIncentiveMobileImage;
    }

    public String getTabletImage() {
        return this.signInIncentiveTabletImage;
    }

    /**
     * The count is stored as text, so "3" gives 3, while null or non-numeric text such as "three"
     * makes parseInt throw NumberFormatException.
     */
    public int getTotalSkips() {
        return Integer.parseInt(this.signInIncentiveTotalSkips);
    }

    public String getWebUrl() {
        return this.signInIncentiveWebUrl;
    }

    @Override
    public String toString() {
        // Prints every raw field, including the unparsed skip count.
        final StringBuilder sb = new StringBuilder("SignInIncentiveItem{");
        sb.append("benefit1='").append(signInIncentiveBenefit1).append('\'');
        sb.append(", benefit2='").append(signInIncentiveBenefit2).append('\'');
        sb.append(", benefit3='").append(signInIncentiveBenefit3).append('\'');
        sb.append(", webUrl='").append(signInIncentiveWebUrl).append('\'');
        sb.append(", totalSkips='").append(signInIncentiveTotalSkips).append('\'');
        sb.append(", mobileImage='").append(signInIncentiveMobileImage).append('\'');
        sb.append(", tabletImage='").append(signInIncentiveTabletImage).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
