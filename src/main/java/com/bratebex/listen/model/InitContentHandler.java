/*
 * Parses an init XML response with SAX. It writes values into the station list, SettingsItem,
 * AdCallItem and BrandItem passed to the constructor, and into its own public fields for user id,
 * messages and error state. startElement clears the text buffer and handles tags that carry
 * attributes. endElement then reads the buffered text for leaf tags, so each value is the text
 * between a leaf's start and end tags. Tags are matched on localName, and a brand flag limits the
 * brand child tags to the inside of a brand element. Read the getters and the filled objects only
 * after parsing ends.
 */
package com.bratebex.listen.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import app.media.Logger;

public class InitContentHandler extends DefaultHandler
{
    /**
     * Element local names compared against localName in startElement and endElement; the
     * comparison is exact and case-sensitive.
     */
    private static final String INIT_ITEM_TAG = "init";
    private static final String ERROR_ITEM_TAG = "error";
    private static final String USER_ID_ITEM_TAG = "userID";
    private static final String POPUP_MESSAGE_ITEM_TAG = "popupMessage";
    private static final String SETTINGS_ITEM_TAG = "settings";
    private static final String HQ_OPTIONS_TAG = "hqOptions";
    private static final String SHOULD_NAG_TAG = "shouldNag";
	private static final String SKIP_LOGIN_TAG = "skipLogin";
    private static final String APP_LOGIN_TYPE_TAG = "appLoginType";
    private static final String STREAM_PARAMS_TAG = "streamParams";
    private static final String EXPIRE_TAG = "expireTime";
    private static final String NEWSLETTER_TAG = "newsletter";
    private static final String SPAM_TAG = "spam";
    private static final String APP_INCENTIVE_TAG = "appIncentiveText";
    private static final String APP_RATE_ME_TITLE_TAG = "appRateMeTitle";
    private static final String APP_RATE_ME_MESSAGE_TAG = "appRateMeMessage";
    private static final String APP_RATE_ME_YES_TAG = "appRateMeYes";
    private static final String APP_RATE_ME_NO_TAG = "appRateMeNo";
    private static final String APP_RATE_ME_LATER_TAG = "appRateMeLater";
    private static final String APP_LANGUAGE_TAG = "appLanguage";
    private static final String APP_AUDIO_PREVIEW_LENGTH_TAG = "audioPreviewLength";
    private static final String APP_AUDIO_PREVIEW_EXPIRY_TEXT_TAG = "audioPreviewExpiryText";
    private static final String AUTOPLAY_TAG = "autoPlay";
    private static final String IS_PREMIUM_ENABLED_TAG = "isPremiumEnabled";
    private static final String INTERSTITIAL_ID_TAG = "DFPAndroidId";
    private static final String BANNER_ID_TAG = "AndroidBannerAdId";
	private static final String TRANSITIONAL_ID_TAG = "AndroidTransitionalAdId";
    private static final String APP_OBLENO_INSTALL_ID_TAG = "adswizzinstallid";
    private static final String APP_OBLENO_PLAYER_ID_TAG = "playerid";
    private static final String APP_OBLENO_GDPR_TAG = "gdpr";
	private static final String APP_TYPE = "appType";
	private static final String AD_CALL_ITEM_TAG = "adcall";
	private static final String BRAND_ITEM_TAG = "brand";
	private static final String BRAND_CODE_TAG = "code";
	private static final String BRAND_NAME_TAG = "name";
	private static final String BRAND_COLOR_TAG = "color";
	private static final String BRAND_WHITE_LOGO_IMAGE_URL_TAG = "whiteLogoImageUrl";
	private static final String BRAND_MOBILE_HERO_IMAGE_URL_TAG = "mobileHeroImageUrl";
	private static final String BRAND_SPLASH_LOGO_IMAGE_URL_TAG = "splashLogoImageUrl";
	private static final String BRAND_STRAPLINE_TAG = "strapline";
	private static final String BRAND_PRIVACY_URL_TAG = "privacyUrl";
	private static final String BRAND_TERMS_URL_TAG = "termsUrl";
	private static final String BRAND_WEBSITE_URL_TAG = "websiteUrl";
	private static final String BRAND_FACEBOOK_URL_TAG = "facebookUrl";
	private static final String BRAND_TWITTER_URL_TAG = "twitterUrl";
	private static final String BRAND_PODCAST_CONTENT_PRIORITY_TAG = "podcastContentPriority";

	// Sign In Incentive
	private static final String SIGN_IN_INCENTIVE_TAG = "signInIncentive";
	private static final String SIGN_IN_INCENTIVE_BENEFIT_1_TAG = "SignInIncentiveBenefit1";
	private static final String SIGN_IN_INCENTIVE_BENEFIT_2_TAG = "SignInIncentiveBenefit2";
	private static final String SIGN_IN_INCENTIVE_BENEFIT_3_TAG = "SignInIncentiveBenefit3";
	private static final String SIGN_IN_INCENTIVE_WEB_URL_TAG = "SignInIncentiveWebUrl";
	private static final String SIGN_IN_INCENTIVE_TOTAL_SKIPS_TAG = "SignInIncentiveTotalSkips";
	private static final String SIGN_IN_INCENTIVE_MOBILE_IMAGE_TAG = "SignInIncentiveMobileImage";
	private static final String SIGN_IN_INCENTIVE_TABLET_IMAGE_TAG = "SignInIncentiveTabletImage";

	private static final String PODCASTS_TAG = "podcasts";

	private static final String STATIONS_ITEM_TAG = "stations";
    private static final String STATION_ITEM_TAG = "station";
    private static final String SPLIT_ITEM_TAG = "split";
	
	/**
	 * A single instance is reused for every expireTime tag, and SimpleDateFormat is not
	 * thread-safe, so one handler should parse one document at a time.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	/**
	 * Results kept on the handler itself and also exposed through the getters at the end of the
	 * class.
	 */
	public String userId = null;
    public String toastMessage;
    public String popupMessage;
    public boolean error = false;
	public String popupMessageId;

	/**
	 * Set between the brand start and end tags. Brand child tags are applied only while it is set,
	 * and isPremiumEnabled is ignored while it is set.
	 */
	private boolean parsingBrandItem = false;

	private ArrayList<StationItem> stationItems;
    private StationItem station = null;
    private SettingsItem settingsItem;
    private AdCallItem adCallItem;
    private BrandItem brandItem;

	/**
	 * SAX may deliver one element's text in several characters calls, so the chunks are collected
	 * here until the end tag reads them.
	 */
	private StringBuffer buffer = new StringBuffer();

    /**
     * The passed objects are filled in place. brandItem may be null, in which case brand values
     * are skipped, but the other three are used without checks.
     */
    public InitContentHandler(ArrayList<StationItem> stationItems, SettingsItem settingsItem, AdCallItem adCallItem, BrandItem brandItem)
    {
        super();
        this.stationItems = stationItems;
        this.settingsItem = settingsItem;
        this.adCallItem = adCallItem;
        this.brandItem = brandItem;
    }

    public void characters(char[] ch, int start, int length)
    {
		buffer.append(ch, start, length);
    }

    /**
     * Clearing first means a leaf's end tag sees only its own text, not text from siblings or a
     * parent.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
    {
		buffer.setLength(0);

        if (localName.equals(INIT_ITEM_TAG))
        {
            // The message attribute becomes the toast text. A later error tag overwrites it and
            // also sets error.
            toastMessage = attrs.getValue("message");
        }
        else if (localName.equals(ERROR_ITEM_TAG))
        {
            toastMessage = attrs.getValue("message");
            error = true;
        }
        else if (localName.equals(STATIONS_ITEM_TAG))
        {
            // A stations tag empties the list, dropping any entries the caller put in it before
            // parsing.
            stationItems.clear();
        }
        else if (localName.equals(STATION_ITEM_TAG))
        {
            station = new StationItem();
            station.add(attrs);
            // The station is added to the list before its split children are read, so split
            // attributes reach the item already in the list.
            stationItems.add(station);
        }
        else if (localName.equals(SPLIT_ITEM_TAG))
        {
            // A split tag extends the most recent station and depends on a station tag coming
            // before it in the document.
            station.add(attrs);
        }
 	   else if (localName.equals(PODCASTS_TAG))
	   {
		   try
		   {
			   // A missing new attribute makes parseInt throw NumberFormatException, as does a
			   // non-numeric value, and newPodcasts then keeps its previous value.
			   settingsItem.newPodcasts = Integer.parseInt(attrs.getValue("new"));
		   }
		   catch (NumberFormatException e)
		   {
		   }
	   }
 	   else if (localName.equals(SIGN_IN_INCENTIVE_TAG))
	   {
		   // Each signInIncentive tag replaces the item, and the SignInIncentive child tags
		   // handled in endElement write into it, so they must come after this tag.
		   settingsItem.signInIncentiveItem = new SignInIncentiveItem();
	   }
       else if (localName.equals(POPUP_MESSAGE_ITEM_TAG))
	   {
		   // The id comes from this start tag's attribute, while the popup text is read at the
		   // matching end tag.
		   popupMessageId = attrs.getValue("id");
	   }
	   else if (localName.equals(BRAND_ITEM_TAG))
	   {
		   parsingBrandItem = true;
	   }
   }

    /**
     * Each leaf value is taken from the buffer filled since the latest start tag; tags that match
     * no branch are ignored.
     */
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
        if (localName.equals(USER_ID_ITEM_TAG))
        {
	        try
	        {
	            // userID text is stored as-is, without numeric parsing.
	            userId = buffer.toString();
	            Logger.d("REG userId: "+ userId);
	        }
	        catch (NumberFormatException e)
	        {
	        }
        }
        else if (localName.equals(POPUP_MESSAGE_ITEM_TAG))
        {
	        popupMessage = buffer.toString();
        }
        else if (localName.equals(HQ_OPTIONS_TAG))
        {
        	// The flags hqOptions, shouldNag, skipLogin, autoPlay and isPremiumEnabled are true
        	// only for yes in any letter case. Any other text, including an empty tag, sets them
        	// false.
        	settingsItem.hqOptions = buffer.toString().equalsIgnoreCase("yes");
        }
        else if (localName.equals(SHOULD_NAG_TAG))
        {
        	settingsItem.shouldNag = buffer.toString().equalsIgnoreCase("yes");
        }
		else if (localName.equals(SKIP_LOGIN_TAG))
		{
			settingsItem.skipLogin = buffer.toString().equalsIgnoreCase("yes");
		}
        else if ( localName.equals(APP_LOGIN_TYPE_TAG) )
        {
            String loginType = buffer.toString();

            if ( loginType != null )
            {
                // Only the exact lowercase values enabled, optional and disabled are mapped; any
                // other text leaves appLoginType as it was.
                if ( loginType.equals("enabled") )
                {
                    settingsItem.appLoginType = SettingsItem.AppLoginType.ENABLED;
                }
                else if ( loginType.equals("optional") )
                {
                    settingsItem.appLoginType = SettingsItem.AppLoginType.OPTIONAL;
                }
                else if ( loginType.equals("disabled") )
                {
                    settingsItem.appLoginType = SettingsItem.AppLoginType.DISABLED;
                }
            }
        }
        else if (localName.equals(STREAM_PARAMS_TAG))
        {
        	settingsItem.streamParams = buffer.toString();
        }
        else if (localName.equals(EXPIRE_TAG))
        {
            try
            {
            	// An unparseable or empty value makes the catch below set expireTime to the
            	// current time.
            	settingsItem.expireTime = dateTimeFormat.parse(buffer.toString());
            }
            catch (Exception e)
            {
            	settingsItem.expireTime = new Date();
            }
        }
        else if (localName.equals(NEWSLETTER_TAG))
        {
        	// newsletter and spam are true only for the text 1, unlike the yes-based flags.
        	settingsItem.newsletter = buffer.toString().equalsIgnoreCase("1");
        }
        else if (localName.equals(SPAM_TAG))
        {
        	settingsItem.spam = buffer.toString().equalsIgnoreCase("1");
        }
        else if (localName.equals(APP_INCENTIVE_TAG))
        {
        	settingsItem.appIncentiveText = buffer.toString();
        }
        else if (localName.equals(APP_RATE_ME_TITLE_TAG))
        {
        	settingsItem.appRateMeTitle = buffer.toString();
        }
        else if (localName.equals(APP_RATE_ME_MESSAGE_TAG))
        {

            settingsItem.appRateMeMessage = buffer.toString();
        }
        else if (localName.equals(APP_RATE_ME_YES_TAG))
        {
        	settingsItem.appRateMeYes = buffer.toString();
        }
        else if (localName.equals(APP_RATE_ME_NO_TAG))
        {
        	settingsItem.appRateMeNo = buffer.toString();
        }
        else if (localName.equals(APP_RATE_ME_LATER_TAG))
        {
        	settingsItem.appRateMeLater = buffer.toString();
        }
        else if (localName.equals(APP_LANGUAGE_TAG))
        {
        	settingsItem.appLanguage = buffer.toString();
        }
		else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_1_TAG))
		{
			// These writes go into the item created at the signInIncentive start tag.
			settingsItem.signInIncentiveItem.signInIncentiveBenefit1 = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_2_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveBenefit2 = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_BENEFIT_3_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveBenefit3 = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_WEB_URL_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveWebUrl = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_TOTAL_SKIPS_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveTotalSkips = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_MOBILE_IMAGE_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveMobileImage = buffer.toString();
		}
		else if (localName.equals(SIGN_IN_INCENTIVE_TABLET_IMAGE_TAG))
		{
			settingsItem.signInIncentiveItem.signInIncentiveTabletImage = buffer.toString();
		}
		else if (localName.equals(APP_AUDIO_PREVIEW_LENGTH_TAG))
		{
			try
			{
				// A non-numeric length, including empty text, leaves audioPreviewLength unchanged.
				settingsItem.audioPreviewLength = Integer.parseInt(buffer.toString());
			}
			catch (Exception e)
			{
				// ignore a malformed value
			}
		}
		else if (localName.equals(APP_AUDIO_PREVIEW_EXPIRY_TEXT_TAG))
		{
			settingsItem.audioPreviewExpiryText = buffer.toString();
		}
        else if (localName.equals(AUTOPLAY_TAG))
        {
            settingsItem.autoplay = buffer.toString().equalsIgnoreCase("yes");
        }
        else if (!parsingBrandItem && localName.equals(IS_PREMIUM_ENABLED_TAG))
        {
            settingsItem.isPremiumEnabled = buffer.toString().equalsIgnoreCase("yes");
        }
        else if (localName.equals(INTERSTITIAL_ID_TAG))
        {
            // The three ad identifiers are stored on adCallItem rather than settingsItem.
            adCallItem.appAndroidInterstitialAdId = buffer.toString();
        }
        else if (localName.equals(BANNER_ID_TAG))
        {
        	adCallItem.appAndroidBannerAdId = buffer.toString();
        }
		else if (localName.equals(TRANSITIONAL_ID_TAG))
		{
			adCallItem.appAndroidTransitionalAdId = buffer.toString();
		}
        else if (localName.equals(APP_OBLENO_INSTALL_ID_TAG))
        {
        	settingsItem.oblenoInstallId = buffer.toString();
        }
        else if (localName.equals(APP_OBLENO_PLAYER_ID_TAG))
        {
        	settingsItem.oblenoPlayerId = buffer.toString();
        }
        else if ( localName.equals( APP_OBLENO_GDPR_TAG ) )
        {
            // gdpr can only set the flag to true, and only for the exact lowercase yes; any other
            // value leaves it as it was.
            String gdpr = buffer.toString();

            if ( gdpr != null )
            {
                if ( gdpr.equals("yes") )
                {
                    settingsItem.oblenoGdpr = true;
                }
            }
        }
		else if (localName.equals(APP_TYPE))
		{
			settingsItem.appType = buffer.toString();
		}

		else if (localName.equals(BRAND_ITEM_TAG))
		{
			// Clearing the flag at the brand end tag means code, name and the other brand tags
			// found outside brand are ignored.
			parsingBrandItem = false;
		}
		else if (parsingBrandItem && localName.equals(BRAND_CODE_TAG))
		{
			// Without a brandItem, brand values are read but discarded.
			if (null != brandItem)
			{
				brandItem.setCode(buffer.toString());
			}
		}		
		else if (parsingBrandItem && localName.equals(BRAND_NAME_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setName(buffer.toString());
			}
		}		
		else if (parsingBrandItem && localName.equals(BRAND_COLOR_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setColor(buffer.toString());
			}
		}		
		else if (parsingBrandItem && localName.equals(BRAND_WHITE_LOGO_IMAGE_URL_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setWhiteLogoImageUrl(buffer.toString());
			}
		}		
		else if (parsingBrandItem && localName.equals(BRAND_SPLASH_LOGO_IMAGE_URL_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setSplashLogoImageUrl(buffer.toString());
			}
		}
		else if (parsingBrandItem && localName.equals(BRAND_PRIVACY_URL_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setPrivacyUrl(buffer.toString());
			}
		}
		else if (parsingBrandItem && localName.equals(BRAND_TERMS_URL_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setTermsUrl(buffer.toString());
			}
		}
		else if (parsingBrandItem && localName.equals(BRAND_PODCAST_CONTENT_PRIORITY_TAG))
		{
			if (null != brandItem)
			{
				brandItem.setPodcastContentPriority(buffer.toString());
			}
		}



	}

    public String getToastMessage()
    {
        return toastMessage;
    }

	public String getPopupMessage()
	{
		return popupMessage;
	}

	public String getUserId()
    {
        return userId;
    }

    /**
     * True once an error tag has been seen; the handler never sets it back to false.
     */
    public boolean getError()
    {
        return error;
    }
	
	public String getPopupMessageId()
	{
		return popupMessageId;
	}
}
