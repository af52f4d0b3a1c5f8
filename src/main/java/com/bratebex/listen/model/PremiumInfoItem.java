/*
 * Holds the premium-offer texts and id read from JSON, each field filled from its @SerializedName
 * key, so renaming a Java field does not change which key fills it. getAccessibilityText builds
 * one spoken description by filling a template the caller passes in, and toString lists every
 * field as text.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PremiumInfoItem {
	/**
	 * premiumId stays 0 when the JSON lacks the key, because Gson leaves absent primitives at
	 * their default; absent String fields stay null.
	 */
	@SerializedName("PremiumId")
	public int premiumId;

	@SuppressWarnings("unused") @SerializedName("PremiumHeader")
	public String premiumHeader;
	@SuppressWarnings("unused") @SerializedName("PremiumHeaderGeneric")
	public String premiumHeaderGeneric;
	@SuppressWarnings("unused") @SerializedName("PremiumHeaderStations")
	public String premiumHeaderStations;
	@SuppressWarnings("unused") @SerializedName("PremiumHeaderShows")
	public String premiumHeaderShows;
	@SuppressWarnings("unused") @SerializedName("PremiumHeaderSkips")
	public String premiumHeaderSkips;
	@SuppressWarnings("unused") @SerializedName("PremiumHeaderDownload")
	public String premiumHeaderDownload;

	/**
	 * The five benefit texts are the values getAccessibilityText puts in place of the #BENEFIT1#
	 * to #BENEFIT5# markers.
	 */
	@SuppressWarnings("unused") @SerializedName("PremiumBenefit1")
	public String premiumBenefit1;
	@SuppressWarnings("unused") @SerializedName("PremiumBenefit2")
	public String premiumBenefit2;
	@SuppressWarnings("unused") @SerializedName("PremiumBenefit3")
	public String premiumBenefit3;
	@SuppressWarnings("unused") @SerializedName("PremiumBenefit4")
	public String premiumBenefit4;
	@SuppressWarnings("unused") @SerializedName("PremiumBenefit5")
	public String premiumBenefit5;

	@SuppressWarnings("unused") @SerializedName("PremiumPrice")
	public String premiumPrice;
	@SuppressWarnings("unused") @SerializedName("PremiumButtonTrial")
	public String premiumButtonTrial;
	@SuppressWarnings("unused") @SerializedName("PremiumButtonActivate")
	public String premiumButtonActivate;
	@SuppressWarnings("unused") @SerializedName("PremiumButtonDismiss")
	public String premiumButtonDismiss;

	@SuppressWarnings("unused") @SerializedName("PremiumBannerHeader")
	public String premiumBannerHeader;
	@SuppressWarnings("unused") @SerializedName("PremiumBannerDescription")
	public String premiumBannerDescription;
	@SuppressWarnings("unused") @SerializedName("PremiumBannerButton")
	public String premiumBannerButton;

	@SuppressWarnings("unused") @SerializedName("PremiumFooter")
	public String premiumFooter;


	/**
	 * Treats footer as the template: each #HEADER# marker becomes header, each #BENEFITn# marker
	 * becomes the matching benefit field, and #FOOTER# markers are dropped. For example, footer
	 * "#HEADER#. #BENEFIT1#.#FOOTER#" with header "Go premium" and premiumBenefit1 "No ads" gives
	 * "Go premium. No ads.". A null header or any null benefit field makes String.replace throw
	 * NullPointerException, even when its marker is absent.
	 */
	public String getAccessibilityText(String header, String footer) {
		// Fill the placeholders of the accessible description template
		return footer
				.replace("#HEADER#", header)
				.replace("#BENEFIT1#", premiumBenefit1)
				.replace("#BENEFIT2#", premiumBenefit2)
				.replace("#BENEFIT3#", premiumBenefit3)
				.replace("#BENEFIT4#", premiumBenefit4)
				.replace("#BENEFIT5#", premiumBenefit5)
				.replace("#FOOTER#", "");
	}

	public int getPremiumId() {
		return premiumId;
	}

	/**
	 * Prints null fields as "null"; premiumPrice comes last here although it is declared before
	 * the button fields.
	 */
	@Override
	public String toString() {
		return "PremiumInfoItem{" +
				"premiumId=" + premiumId +
				", premiumHeader='" + premiumHeader + '\'' +
				", premiumHeaderGeneric='" + premiumHeaderGeneric + '\'' +
				", premiumHeaderStations='" + premiumHeaderStations + '\'' +
				", premiumHeaderShows='" + premiumHeaderShows + '\'' +
				", premiumHeaderSkips='" + premiumHeaderSkips + '\'' +
				", premiumHeaderDownload='" + premiumHeaderDownload + '\'' +
				", premiumBenefit1='" + premiumBenefit1 + '\'' +
				", premiumBenefit2='" + premiumBenefit2 + '\'' +
				", premiumBenefit3='" + premiumBenefit3 + '\'' +
				", premiumBenefit4='" + premiumBenefit4 + '\'' +
				", premiumBenefit5='" + premiumBenefit5 + '\'' +
				", premiumButtonTrial='" + premiumButtonTrial + '\'' +
				", premiumButtonActivate='" + premiumButtonActivate + '\'' +
				", premiumButtonDismiss='" + premiumButtonDismiss + '\'' +
				", premiumBannerHeader='" + premiumBannerHeader + '\'' +
				", premiumBannerDescription='" + premiumBannerDescription + '\'' +
				", premiumBannerButton='" + premiumBannerButton + '\'' +
				", premiumFooter='" + premiumFooter + '\'' +
				", premiumPrice='" + premiumPrice + '\'' +
				'}';
	}
}
