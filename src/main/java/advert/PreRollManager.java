/*
 * Plays a pre-roll advert before live streaming or on-demand playback starts. A start method picks
 * an advert from the AdvertManager feed by ad-unit id or type, or reloads the feed. It then
 * registers as an observer of the feed and asks it for the advert's audio. update receives either
 * the reloaded feed (a JSONArray) or the resolved audio URL, passes that URL to MainApplication as
 * the pre-roll, and starts the content. Audio events from the app and AimChromecast drive tracking
 * pings and the stop notification, and a delayed runnable stops image or companion adverts. The
 * onDemand flag, the chosen id or type, and currentAdvert are shared across these calls.
 */
package advert;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.model.okhttp3.AimAdvert;
import com.renvolia.framework.model.okhttp3.AimAdvertAdUnit;
import com.renvolia.framework.model.okhttp3.AimAdvertTrackingEvent;
import com.renvolia.framework.player.AudioEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;

import app.playback.AudioEventListener;
import app.streaming.ItemAttributes;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PreRollManager extends Observable implements Observer, AudioEventListener {
	public static final String TAG = PreRollManager.class.getSimpleName();
	
	/** The instance */
	public static PreRollManager _instance = null;
	
	/** The shared instance of the Pre Roll Manager */
	public static PreRollManager getInstance() {
		// Created lazily on the first call and returned on every later call, so all callers share
		// one feed, listener and currentAdvert.
		if (_instance == null) _instance = new PreRollManager();
		return _instance;
	}
	
	/** The main application */
	public MainApplication app = MainApplication.getInstance();
	
	/** The advert feed */
	public AdvertManager advertFeed;
	
	/** The currently playing advert */
	public AimAdvert currentAdvert;
	
	/** The played ad unit id */
	public String preRollAdUnitId;
	
	/** The played ad type */
	public String preRollAdType;
	
	/** Whether the listener is currently on demand or streaming  */
	public boolean onDemand = false;
	
	/** Whether the validity of the advert is checked */
	public boolean checkAdValidity = true;
	
	/** The preroll listener */
	public interface PreRollListener {
		public void onPreRollStarted(AimAdvert advert);
		public void onPreRollStopped(AimAdvert advert);
	}
	
	/** The preRoll Listener */
	public PreRollListener listener;
	
	/**
	 * Built on the first tracking thread by app.buildClient() and reused for every later tracking
	 * request.
	 */
	public OkHttpClient httpClient;
	
	/** Observer method */
	@Override
	public void update(Observable obs, Object obj) {
		// Notifications from any other Observable skip advert selection and go straight to
		// starting the content below.
		if (obs == advertFeed) {
			// Playback is stopped first so that the pre-roll URL set below is picked up when
			// streaming or on-demand playback starts again.
			if (app.isPlaying()) app.stopStreaming();
			if (app.isOnDemandPlaying()) app.stopOnDemand();
			
			// A JSONArray means the feed itself has reloaded, on the startXxxWithPreRoll path. The
			// advert is chosen now by the id if one is set, otherwise by the type.
			if (obj != null && obj.getClass() == JSONArray.class) {				
				AimAdvert advert = null;
				if (preRollAdUnitId != null) advert = getAdvert(preRollAdUnitId);
				else advert = getAdvertByType(preRollAdType);
				
				if (advert != null) {
					
					currentAdvert = advert;
					
					// does the advert hold an audio url?
					advert.hasAudio();
					// An audio advert returns without starting content and stays registered.
					// requestAudio later notifies again with a String URL, which takes the String
					// branch below and starts playback there.
					if (advert.hasAudio()) {
					
						advert.getAudioUrl();
						
						// start the preRoll ad
						advertFeed.requestAudio(advert.getAudioUrl());
						
					} else if (advert.hasImage() || advert.getCompanion() != null) {
						if (app != null && app.handler != null) {
							
							notifyPreRollStarted();
							
							// The display time is read as whole seconds, so "15" posts
							// stopRunnable 15000 ms later. A non-numeric value throws
							// NumberFormatException.
							int seconds = Integer.valueOf(advert.getDisplayTime());
							app.handler.postDelayed(stopRunnable, seconds * 1000);
							
							if (onDemand) app.startOnDemand();
							else app.startStreaming();
							
							// The observer is removed here because the return below skips the
							// shared start-and-unregister steps at the end of the method.
							advertFeed.deleteObserver(this);
						}
					} else {
						// An advert with neither audio nor image clears the stored pre-roll URL,
						// so content plays without a stale ad.
						if (onDemand) app.setPreRollOnDemandUrl(null);
						else app.setPreRollUrl(null);
						
						if (onDemand) app.startOnDemand();
						else app.startStreaming();
						
						advertFeed.deleteObserver(this);
					}
					// Every advert branch has already handled starting and unregistering, so the
					// common tail is skipped.
					return;
					
				} else {
					// No valid advert was found. The URL is cleared and control falls through to
					// the common start below.
					if (onDemand) app.setPreRollOnDemandUrl(null);
					else {
						if (app.currentStation != null) app.currentStation.getValue("id");
						app.setPreRollUrl(null);
					}
				}
				
			} else if (obj != null && obj.getClass() == String.class) {

				// A String payload is the audio URL resolved by requestAudio. Listeners are
				// registered before the URL is set so that PRE_ROLL_STARTED and the quartile
				// events reach audioEventReceived.
				String audioUrl = (String) obj;

				app.addAudioEventListener(this);
				AimChromecast.getInstance().addAudioEventListener(this);

				if (onDemand) app.setPreRollOnDemandUrl(audioUrl);
				else app.setPreRollUrl(audioUrl);

			} else if (onDemand) {
				// Any other payload, including null, clears the pre-roll URL so the content starts
				// with no advert.
				app.setPreRollOnDemandUrl(null);
			} else app.setPreRollUrl(null);

		}

		// start the played content
		if (onDemand) app.startOnDemand();
		else app.startStreaming();

		// Unregistering ends this cycle. Each start method adds the observer again.
		advertFeed.deleteObserver(this);
	}

	/** Notify that the PreRoll ad started */
	public final void notifyPreRollStarted() {
		// Needs currentAdvert to be set, as it is on every path that reaches here. Sends the
		// impression and impression.start pings, plus the companion's impression pings.
		if (currentAdvert.getId() != null) {
			app.analytics.sendAnalyticsAdvertAppear(currentAdvert.getId());
		}
		
		sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_TYPE);
		sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_START_TYPE);
		
		if (currentAdvert.getCompanion() != null)
			sendTrackingEvents(currentAdvert.getCompanion().getTrackingEvents(), TRACKING_IMPRESSION_TYPE);
		
		// Listener exceptions are caught so they can't break audio event dispatch or the update
		// call that triggered them.
		try {
			if (listener != null) listener.onPreRollStarted(currentAdvert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Deprecated
	public void sendTrackingEvents(ArrayList<AimAdvertTrackingEvent> trackEvents) {
		sendTrackingEvents(trackEvents, TRACKING_IMPRESSION_TYPE);
	}
		
	/**
	 * Each call starts a new thread. Only events whose type matches the given type, ignoring case,
	 * are requested, so "impression.midpoint" does not fire plain "impression" URLs. Requests run
	 * one after another, responses are discarded, and null lists are ignored.
	 */
	public void sendTrackingEvents(final ArrayList<AimAdvertTrackingEvent> trackEvents, final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (trackEvents != null) {
					if (httpClient == null) httpClient = app.buildClient();

					for (AimAdvertTrackingEvent event : trackEvents) {
						if (event.getType() != null && event.getType().equalsIgnoreCase(type) && event.getUrl() != null) {
							final Request r = new Request.Builder().url(event.getUrl()).build();

							try {
								httpClient.newCall(r).execute();
							} catch (IOException e) {
								// tracking failures are ignored
							}	
						}
					}
				}
			}

		}).start();
	}
	
	/** AudioEventListener method */
	@Override
	public void audioEventReceived(AudioEvent e) {
		
		// Maps each pre-roll playback state to its tracking type. The quartile and complete cases
		// read currentAdvert, which the start methods set before requesting audio.
		switch (e.state) {
		case PRE_ROLL_STARTED:
			notifyPreRollStarted();
			break;
			
		case PRE_ROLL_1ST_QUARTILE:
			sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_1ST_QUARTILE_TYPE);
			break;
		case PRE_ROLL_MIDPOINT:
			sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_MIDPOINT_TYPE);
			break;
		case PRE_ROLL_3RD_QUARTILE:
			sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_3RD_QUARTILE_TYPE);
			break;
		case PRE_ROLL_COMPLETE:
			sendTrackingEvents(currentAdvert.getTrackingEvents(), TRACKING_IMPRESSION_COMPLETE_TYPE);
			break;
			
		case PRE_ROLL_STOPPED:
			stopPreRoll();
			break;
		default:
			break;
		}
		
	}
	
	/** Notify that the PreRoll ad stopped */
	public final void stopPreRoll() {
		// Removes this object from both event sources, mirroring the registration in update,
		// before telling the listener.
		app.removeAudioEventListener(this);
		AimChromecast.getInstance().removeAudioEventListener(this);
		
		try {
			if (listener != null) listener.onPreRollStopped(currentAdvert);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/** Get the advert feed url */
	public String getAdvertFeedUrl() {
		if (advertFeed != null) return advertFeed.getUrl();
		return null;
	}
	
	/** The stop runnable */
	public Runnable stopRunnable = new Runnable() {			
		@Override
		public void run() {
			stopPreRoll();
		}
	};
	
	/** Set the pre-roll on demand wiith ad unit id */
	public void startOnDemandWithPreRollId(final String id) {
		// Set first because update reads onDemand to choose between the on-demand and streaming
		// setters and start calls.
		onDemand = true;
		setPreRollAdUnitId(id);
		
		AimAdvert advert = getAdvert(id);
		
		// Only adverts with an audio URL go through the feed. Anything else, including image-only
		// adverts, starts on-demand playback at once without an ad.
		if (advert != null && advert.getAudioUrl() != null) {		
			currentAdvert = advert;
			advertFeed.addObserver(this);
			advertFeed.requestAudio(currentAdvert.getAudioUrl());
		} else {
			
			if (app.currentStation != null) app.currentStation.getValue("id");
			
			// clear the url to prevent using the old one
			app.setPreRollOnDemandUrl(null);
			
			app.startOnDemand();
		}
	}
	
	/** Set the pre-roll on demand with the ad type */
	public void startOnDemandWithPreRollType(String type) {
		onDemand = true;
		
		setPreRollAdType(type);
		
		// get advert by type
		AimAdvert advert = getAdvertByType(preRollAdType);
		
		if (advert != null && advert.getAudioUrl() != null) {
			currentAdvert = advert;

			advertFeed.addObserver(this);
			advertFeed.requestAudio(advert.getAudioUrl());
		} else {
			if (app.currentStation != null) app.currentStation.getValue("id");
			
			// clear the url to prevent using the old one
			app.setPreRollOnDemandUrl(null);
			
			app.startOnDemand();
		}
	}
	
	/** Start playing on demand with a pre-roll ad */
	public void startOnDemandWithPreRoll() {
		// stopFeed, then addObserver, then startFeed, so the reloaded feed notifies update with a
		// JSONArray. Before this, setPreRollAdUnitId or setPreRollAdType decides how update
		// selects the advert.
		onDemand = true;
		
		if (advertFeed != null) {
			advertFeed.stopFeed();
			advertFeed.addObserver(this);
			advertFeed.startFeed();
		} else MainApplication.getInstance().startOnDemand();
	}
	
	/** Start streaming with the pre-roll of an ad unit id */
	public void startStreamingWithPreRollId(final String id) {
		if (app == null) {
			return;
		}
		
		// Unlike the other start methods, this one also checks that advertFeed is non-null before
		// using it.
		onDemand = false;
		setPreRollAdUnitId(id);
		
		AimAdvert advert = getAdvert(id);
		
		if (advert != null && advert.getAudioUrl() != null && advertFeed != null) {
			currentAdvert = advert;

			advertFeed.addObserver(this);
			advertFeed.requestAudio(advert.getAudioUrl());
		} else {
			ItemAttributes attrib = app.currentStation;
			if (attrib != null) attrib.getValue("id");

			// clear the url to prevent using the old one
			app.setPreRollUrl(null);

			app.startStreaming();
		}		
	}
	
	/** Start streaming with the pre-roll of an ad type */
	public void startStreamingWithPreRollType(String type) {
		// No null check on advertFeed here. It is only dereferenced when getAdvertByType found an
		// advert, which needs a feed.
		onDemand = false;
		
		setPreRollAdType(type);
		
		AimAdvert advert = getAdvertByType(preRollAdType);
		
		if (advert != null && advert.getAudioUrl() != null) {
			currentAdvert = advert;
			
			advertFeed.addObserver(this);
			advertFeed.requestAudio(advert.getAudioUrl());
		} else {
			if (app.currentStation != null) app.currentStation.getValue("id");
			
			// clear the url to prevent using the old one
			app.setPreRollUrl(null);
			
			app.startStreaming();
		}
	}
	
	/** Start the stream with a preroll ad */
	public void startStreamingWithPreRoll() {
		onDemand = false;
		
		if (advertFeed != null) {
			advertFeed.stopFeed();
			advertFeed.addObserver(this);
			// Background update is turned on only on the streaming path.
			advertFeed.setBackgroundUpdate(true);
			advertFeed.startFeed();
		} else MainApplication.getInstance().startStreaming();
		
	}

	/** Get an advert by ad unit id */
	public AimAdvert getAdvert(String id) {
		// Returns the first advert in the first unit with a matching id. That advert must pass
		// isValid when checkAdValidity is true. If every advert in a matching unit fails, the
		// search goes on to later units with the same id, and null means none was found.
		if (advertFeed != null) {

			// get all ad units from feed
			ArrayList<AimAdvertAdUnit> adUnits = advertFeed.getAdUnits();

			for (AimAdvertAdUnit adUnit : adUnits) {

				// check ad unit id
				if (adUnit.getId().equals(id)) {

					// iterate adverts in ad unit
					ArrayList<AimAdvert> adverts = adUnit.getAdverts();

					for (AimAdvert a : adverts) {

						// check advert is valid
						if (checkAdValidity && !a.isValid(advertFeed.adSettings, true)) {
							continue;
						}

						return a;
					}

				}
			}
		}

		return null;
	}
	
	/** Get an advert by ad unit type */
	public AimAdvert getAdvertByType(String type) {
		// Unlike getAdvert, this always applies isValid, whatever checkAdValidity says.
		if (advertFeed != null) {
			
			// get all ad units from feed
			ArrayList<AimAdvertAdUnit> adUnits = advertFeed.getAdUnits();
			
			for (AimAdvertAdUnit adUnit : adUnits) {
				
				// check ad unit type
				if (adUnit.getType().equals(type)) {
					
					// iterate adverts in ad unit
					ArrayList<AimAdvert> adverts = adUnit.getAdverts();
					
					for (AimAdvert a : adverts) {
						
						// check advert is valid
						if (a.isValid(advertFeed.adSettings, true)) {
							return a;
						}

					}
					
				}
			}			
		}
		
		return null;
	}
	
	/** Get adverts by ad unit id */
	public ArrayList<AimAdvert> getAdverts(String id) {
		// Filters the first unit with a matching id. If that unit has three adverts and one is
		// valid, the result is a one-element list. An empty list means the unit matched but
		// nothing was valid, while null means there was no matching unit or no feed.
		if (advertFeed != null) {
			
			// get all ad units from feed
			ArrayList<AimAdvertAdUnit> adUnits = advertFeed.getAdUnits();
			
			for (AimAdvertAdUnit au : adUnits) {
				
				// check ad unit id
				if (au.getId().equals(id)) {
					
					// get unvalidated adverts
					ArrayList<AimAdvert> _adverts = au.getAdverts();
					ArrayList<AimAdvert> adverts = new ArrayList<AimAdvert>();
					
					// validate adverts
					for (AimAdvert a : _adverts) {
						// check is valid
						if (a.isValid(advertFeed.adSettings, true)) {
							adverts.add(a);
						}
					}
					
					// return only valid adverts
					return adverts;
				}
				
			}
		}
		return null;
	}
	
	/** Get adverts by ad unit type */
	public ArrayList<AimAdvert> getAdvertsByType(String type) {
		// Same filtering as getAdverts, but the unit is matched by type. It returns only the first
		// matching unit's valid adverts.
		if (advertFeed != null) {
			
			// get all ad units from feed
			ArrayList<AimAdvertAdUnit> adUnits = advertFeed.getAdUnits();
			
			for (AimAdvertAdUnit au : adUnits) {
				
				// check ad unit type
				if (au.getType().equals(type)) {
					
					// get unvalidated adverts
					ArrayList<AimAdvert> _adverts = au.getAdverts();
					ArrayList<AimAdvert> adverts = new ArrayList<AimAdvert>();
					
					// validate adverts
					for (AimAdvert a : _adverts) {
						// check is valid
						if (a.isValid(advertFeed.adSettings, true)) {
							adverts.add(a);
						}
					}
					
					// return only valid adverts
					return adverts;
				}
				
			}
		} 
		return null;
	}
	
	/** Set the advert feed url */
	public void setAdvertFeedUrl(final String feedUrl, final String adUnitIds) {
		
		// look in the locale as plan B
		String countryCode = Locale.getDefault().getCountry();
			
		TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tel != null) {
			
			// check sim country
			String iso = tel.getSimCountryIso();
			
			if (iso != null && iso.length() == 2) {
				// save country from sim
				countryCode = iso;
				
			} else {
				// check network country
				iso = tel.getNetworkCountryIso();
				
				if (iso != null && iso.length() == 2) 
					// save country from network
					countryCode = iso;
			}	
		}
		
		// feedUrl must be non-null. When adUnitIds is null, the #AD_UNIT_IDS# placeholder stays in
		// the URL. The country is lowercased, so a locale country "FR" becomes "fr".
		String url = adUnitIds != null ? feedUrl.replace("#AD_UNIT_IDS#", adUnitIds) : feedUrl;
		url = url.replace("#COUNTRY#", countryCode.toLowerCase()).replace("#BUNDLE_ID#", app.getPackageName());

		final com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adId = app.getAndroidAdvertisingId();
		// With no advertising id, both AAID placeholders are left unreplaced.
		if (adId != null) {
			url = url.replace("#AAID#", adId.getId())
					 .replace("#AAID_LIMIT_TRACKING#", String.valueOf(adId.isLimitAdTrackingEnabled()));
		}
		
		// The URL is dropped if no feed is set yet, so setAdvertFeed must come first.
		if (advertFeed != null)
			advertFeed.setUrl(url);

	}
	
	/** Set the advert feed timeout */
	public void setAdvertFeedTimeout(int advertLoadTimeout, int advertReadTimeout) {
		// The feed's load, read and connect timeouts all take advertLoadTimeout. The advert audio
		// timeouts all take advertReadTimeout.
		if (advertFeed != null) {

			advertFeed.setLoadTimeout(advertLoadTimeout);
			advertFeed.setReadTimeout(advertLoadTimeout);
			advertFeed.setConnectTimeout(advertLoadTimeout);

			advertFeed.setAimAdvertAudioLoadTimeout(advertReadTimeout);
			advertFeed.setAimAdvertAudioReadTimeout(advertReadTimeout);
			advertFeed.setAimAdvertAudioConnectTimeout(advertReadTimeout);
		}
	}
	
	/** Set the advert feed */
	public void setAdvertFeed(AdvertManager advertFeed) {
		this.advertFeed = advertFeed;
	}
	
	/** Set the added ad unit id for preroll ads */
	public void setPreRollAdUnitId(String id) {
		// Id and type are exclusive. Setting one clears the other, so update selects by whichever
		// was set last.
		preRollAdUnitId = id;
		preRollAdType = null;
	}
	
	/** Set the ad unit type for preroll ads */
	public void setPreRollAdType(String type) {
		preRollAdType = type;
		preRollAdUnitId = null;
	}
	
	/** Whether the advert validity is checked */
	public boolean isCheckAdValidity() {
		return checkAdValidity;
	}
	
	/** Set whether the advert validity is checked */
	public void setCheckAdValidity(boolean check) {
		this.checkAdValidity = check;
	}
	
	/** Set the listener for Pre Roll ad events */
	public void setListener(PreRollListener listener) {
		this.listener = listener;
	}

	/**
	 * Matched case-insensitively against event types in sendTrackingEvents. The derived types look
	 * like "impression.start" and "impression.midpoint".
	 */
	public static final String TRACKING_IMPRESSION_TYPE = "impression";
	public static final String TRACKING_IMPRESSION_START_TYPE = TRACKING_IMPRESSION_TYPE+".start";
	public static final String TRACKING_IMPRESSION_1ST_QUARTILE_TYPE = TRACKING_IMPRESSION_TYPE+".firstQuartile";
	public static final String TRACKING_IMPRESSION_MIDPOINT_TYPE = TRACKING_IMPRESSION_TYPE+".midpoint";
	public static final String TRACKING_IMPRESSION_3RD_QUARTILE_TYPE = TRACKING_IMPRESSION_TYPE+".thirdQuartile";
	public static final String TRACKING_IMPRESSION_COMPLETE_TYPE = TRACKING_IMPRESSION_TYPE+".complete";
	
	public static final String TRACKING_CLICK_TYPE = "click";
	
}
