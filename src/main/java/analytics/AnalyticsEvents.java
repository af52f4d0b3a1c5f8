/*
 * Collects analytics events as XML fragments in memory and ships them in batches to an Amazon SQS
 * queue. Each recorder method checks its enabled flag, builds one event element with a fresh
 * serializer, writes the common header through writeEventHeader and sometimes device details
 * through writeDeviceInfo, then appends the text to the shared pendingEvents buffer. flushEvents
 * wraps everything buffered in one events root element, empties the buffer and sends the result as
 * a single message body. The run loop started by startDispatch calls flushEvents every
 * flushInterval milliseconds, while appCrash and appStop flush at once. The stream and podcast
 * events share state: a name or URL saved by the start call is reused by the matching stop call.
 */
package analytics;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Xml;

import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.renvolia.framework.analytics.AudioMode;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

import pk.AppUtils;
import app.media.InstallationId;
import app.media.Logger;
import app.util.IndexedHelpers;
import app.util.SdkHelpers;

public class AnalyticsEvents implements Runnable {
	/**
	 * Static, so every instance shares one manager, and each two-argument construction replaces
	 * the manager used by all of them.
	 */
	public static SqsClientManager clientManager ; 
	public Context context;
	public Thread thread;
	
	/**
	 * Loop condition for run; startDispatch's thread sets it true and stopDispatch sets it false
	 * to end the loop after the current sleep.
	 */
	public boolean feedRunning = false;
	/**
	 * Sleep between batch checks in run, so a batch goes out at most about every 30 seconds.
	 */
	public int flushInterval = 30000; // milliseconds
	
	public String queueUrl = null;
	
	/**
	 * Accumulates concatenated event elements with no root element; flushEvents supplies the root
	 * and clears this buffer.
	 */
	public StringBuffer pendingEvents = null;
	/**
	 * appVersion and appId are written into every event header, but only appStart assigns them, so
	 * events recorded earlier carry the initial null.
	 */
	public String appVersion = null;
	public String appId = null;
	/**
	 * Saved by streamStart and reused by streamError and streamStop, which take no stream name of
	 * their own.
	 */
	public String streamName = null;	
	/**
	 * Saved by podcastStart and reused by podcastStop.
	 */
	public String podcastUrl = null;	
	
	/**
	 * Set only through setCurrentLocation; locationUpdate does not change it. writeDeviceInfo adds
	 * coordinates only when it is non-null.
	 */
	public Location currentLocation = null;

	/**
	 * One formatter shared by all events; it formats in the default time zone at the moment each
	 * header is written.
	 */
	public SimpleDateFormat timestampFormat;
	
	// Event Types
	public boolean appStartEnabled = true;
	public boolean appStopEnabled = true;

	public boolean sessionStartEnabled = true;
	public boolean sessionStopEnabled = true;

	public boolean streamStartEnabled = true;
	public boolean streamStopEnabled = true;
	public boolean streamErrorEnabled = true;
	
	public boolean podcastStartEnabled = true;
	public boolean podcastStopEnabled = true;	
	
	public boolean advertAppearEnabled = true;
	public boolean advertClickEnabled = true;

	public boolean socialEnabled = true;
	
	/**
	 * The types from here down start disabled; initEnabledEventTypes can turn any flag on or off.
	 */
	public boolean dataSourceErrorEnabled = false;

	public boolean appCrashEnabled = false;
	public boolean appEnterForegroundEnabled = false;
	public boolean appEnterBackgroundEnabled = false;

	public boolean pageDidAppearEnabled = false;
	public boolean pageWillDisappearEnabled = false;
	public boolean locationUpdateEnabled = false;
	public boolean volumeUpEnabled = false;
	public boolean volumeDownEnabled = false;
	public boolean buttonPressEnabled = false;


	/**
	 * Leaves pendingEvents, timestampFormat and queueUrl null, so the recorders, flushEvents and
	 * run need the two-argument constructor to have been used.
	 */
	public AnalyticsEvents() {
	}

	/**
	 * Creates the empty buffer and formatter that every recorder depends on, and stores the
	 * destination queue for flushEvents.
	 */
	public AnalyticsEvents(String queueUrl, Context context) {
		pendingEvents = new StringBuffer();
		// The trailing Z gives a numeric offset without a colon, so a time renders like
		// 14:03:07.250+0100 after the date part.
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		this.queueUrl = queueUrl;

		clientManager = new SqsClientManager();
		this.context = context;
	}

	/**
	 * Writes the elements every event shares, in a fixed order, into the event element the caller
	 * has already opened; the caller must close it. The serializer exceptions are passed up to the
	 * recorder's catch.
	 */
	public final void writeEventHeader(XmlSerializer serializer, String eventType, String eventCategory) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "eventType");
		serializer.text(eventType);
		serializer.endTag("", "eventType");

		serializer.startTag("", "eventCategory");
		serializer.text(eventCategory);
		serializer.endTag("", "eventCategory");
		
		serializer.startTag("", "osName");
		serializer.text("Android");
		serializer.endTag("", "osName");
		
		serializer.startTag("", "appVersion");
		serializer.text(appVersion);
		serializer.endTag("", "appVersion");
		
		serializer.startTag("", "appId");
		serializer.text(appId);
		serializer.endTag("", "appId");
		
		serializer.startTag("", "time");
		// The timestamp is taken when the header is built, not when the batch is sent up to 30
		// seconds later.
		serializer.text(timestampFormat.format(new Date()));
		serializer.endTag("", "time");
		
		serializer.startTag("", "eventId");
		serializer.text(Config.getEventId());
		serializer.endTag("", "eventId");	
		
		serializer.startTag("", "deviceId");
		serializer.text(InstallationId.id(context));
		serializer.endTag("", "deviceId");			
	}

	/**
	 * Each recorder follows the same steps: check the flag, serialize one event into a private
	 * writer, then append it. Nothing is written to the buffer when the flag is false.
	 */
	public void advertAppear(String advertTag) {
		
		if (advertAppearEnabled) {

		// A new serializer and writer for each event keeps concurrent recorders from sharing
		// serializer state.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter eventWriter = new StringWriter();
		
		try {
			serializer.setOutput(eventWriter);

			// startDocument is never called, so no XML declaration is written and the fragments
			// can be joined inside the events wrapper.
			serializer.startTag("", "event");

			writeEventHeader(serializer, "advert.didAppear", "advert");
			
			serializer.startTag("", "advertId");
			serializer.text(advertTag);
			serializer.endTag("", "advertId");						

			serializer.endTag("", "event");

			// Flushing pushes any serializer-buffered output into the StringWriter before its text
			// is read.
			serializer.flush();

			// The append is the last step, so an exception anywhere above drops the whole event
			// instead of leaving half an element in the buffer.
			pendingEvents.append(eventWriter.toString());
		} catch (Exception ex) {
			IndexedHelpers.logErrorMessage(ex,"Exception: ");
		}
		}
		
	}


	/**
	 * Same steps as advertAppear, but with the advert.click event type; only advertTag is
	 * serialized.
	 */
	public void advertClick(String advertTag, String target) {

		if (advertClickEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "advert.click", "advert");

				serializer.startTag("", "advertId");
				serializer.text(advertTag);
				serializer.endTag("", "advertId");						

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}		
		}
	}


	/**
	 * Adds device details and crash text, then flushes at once instead of waiting for the dispatch
	 * thread, and sends whatever else is still buffered along with it.
	 */
	public void appCrash(String crashInfo) {

		if (appCrashEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "app.crash", "app");

				writeDeviceInfo(serializer);

				serializer.startTag("", "appStartTimeForCrash");
				// Holds System.currentTimeMillis at the moment this event is built, as epoch
				// milliseconds.
				serializer.text(String.valueOf(System.currentTimeMillis()));
				serializer.endTag("", "appStartTimeForCrash");
				
				serializer.startTag("", "crashDescription");
				serializer.text(crashInfo);
				serializer.endTag("", "crashDescription");	

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

				// Runs on the caller's thread, so the send happens before appCrash returns; send
				// failures are logged inside flushEvents.
				flushEvents();	
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}			
		}
	}


	/**
	 * Header-only event; nothing but the common header goes inside it.
	 */
	public void appEnterBackground() {

		if (appEnterBackgroundEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "app.enterBackground", "app");

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}			
		}
	}


	public void appEnterForeground() {
		
		if (appEnterForegroundEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "app.enterForeground", "app");

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}
	}


	/**
	 * Saves the version and id even when app.start is disabled, so later events still get them in
	 * their headers.
	 */
	public void appStart(String appVersion, String appId) {
		this.appVersion = appVersion;
		this.appId = appId;
		
		if (appStartEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "app.start", "app");

				writeDeviceInfo(serializer);

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}


	}


	/**
	 * Records the stop with device details, then flushes right away so the buffered batch goes out
	 * without waiting for the dispatch loop.
	 */
	public void appStop() {

		if (appStopEnabled) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "app.stop", "app");

				writeDeviceInfo(serializer);

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

				flushEvents();	
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}				
		}
	}

	/**
	 * Writes device, locale and network details into an already open event element. The unnamed
	 * helpers provide volume, carrier and OS values; this method only wraps them in tags.
	 */
	public final void writeDeviceInfo(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "deviceManufacturer");
		serializer.text(Build.MANUFACTURER);
		serializer.endTag("", "deviceManufacturer");						

		serializer.startTag("", "timezone");
		serializer.text(TimeZone.getDefault().getID());
		serializer.endTag("", "timezone");				

		serializer.startTag("", "volume");
		// String concatenation turns whatever getCurrentVolume returns into text, whatever its
		// numeric type.
		serializer.text(""+Config.getCurrentVolume(context));
		serializer.endTag("", "volume");		

		serializer.startTag("", "networkType");
		// Only two values are possible: any connection for which isNetworkWiFiOrLan is false is
		// reported as mobile.
		serializer.text(AppUtils.isNetworkWiFiOrLan(context) ? "wifi" : "mobile");
		serializer.endTag("", "networkType");

		serializer.startTag("", "carrierMobileCountryCode");
		serializer.text(Config.getCarrierMobileCountryCode(context));
		serializer.endTag("", "carrierMobileCountryCode");

		serializer.startTag("", "carrierMobileNetworkCode");
		serializer.text(Config.getCarrierMobileNetworkCode(context));
		serializer.endTag("", "carrierMobileNetworkCode");	

		serializer.startTag("", "carrierName");
		serializer.text(Config.getCarrierName(context));
		serializer.endTag("", "carrierName");					

		serializer.startTag("", "localeCountry");
		serializer.text(Locale.getDefault().getCountry());
		serializer.endTag("", "localeCountry");		
		
		serializer.startTag("", "deviceModel");
		serializer.text(Build.MODEL);
		serializer.endTag("", "deviceModel");	
		
		serializer.startTag("", "localeLanguage");
		// getDisplayLanguage gives the language name in the default locale, for example English,
		// not a code such as en.
		serializer.text(Locale.getDefault().getDisplayLanguage());
		serializer.endTag("", "localeLanguage");	
		
		serializer.startTag("", "osVersion");
		serializer.text(AppUtils.getOsVersion());
		serializer.endTag("", "osVersion");
		
		serializer.startTag("", "carrierISOCountryCode");
		// Filled from the default locale's country, so it always holds the same value as
		// localeCountry.
		serializer.text(Locale.getDefault().getCountry());
		serializer.endTag("", "carrierISOCountryCode");
		
		// Coordinates appear only after setCurrentLocation has stored a non-null location;
		// otherwise the tags are left out entirely.
		if (currentLocation != null) {
			serializer.startTag("", "locationLatitude");
			serializer.text(String.valueOf(currentLocation.getLatitude()));
			serializer.endTag("", "locationLatitude");

			serializer.startTag("", "locationLongitude");
			serializer.text(String.valueOf(currentLocation.getLongitude()));
			serializer.endTag("", "locationLongitude");	
		}
	}


	/**
	 * Off by default; records the component tag as buttonId.
	 */
	public void buttonPress(String componentTag) {

		if (buttonPressEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "button.press", "button");

				serializer.startTag("", "buttonId");
				serializer.text(componentTag);
				serializer.endTag("", "buttonId");				

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}	
		}
	}


	/**
	 * Final; the batch is snapshotted and cleared under the buffer's own lock, then sent outside
	 * that lock.
	 */
	public final void flushEvents() {
		Logger.d("update()");
		
		String events;
		// StringBuffer methods lock on the buffer itself, so holding that same monitor makes
		// reading and clearing atomic with respect to concurrent appends; an event appended during
		// the send goes into the next batch.
		synchronized (pendingEvents) {
			// Wraps the fragments in one root element. An empty buffer still produces a message
			// containing just the wrapper, which is why run checks the length first.
			events = "<events version=\"1\">" + pendingEvents.toString() + "</events>";
			pendingEvents.setLength(0);
		}
		
		// The whole batch becomes the body of one queue message.
		SendMessageRequest sendMessageRequest = new SendMessageRequest(queueUrl, events);

		try {
			Logger.d("ANA events [" + events +"]");
			Logger.d("ANA Sending...");
			// On any exception the batch has already been removed from the buffer, so it is logged
			// and not retried.
			clientManager.sqs().sendMessage(sendMessageRequest);
			Logger.d("ANA ...sent.");
		} catch (Exception ex) {
			Logger.e("ANA Exception:" + ex);
		}
	}


	/**
	 * The url argument fills both dataSourceId and url.
	 */
	public void dataSourceError(String url, String errorDescription) {

		if (dataSourceErrorEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "dataSource.error", "dataSource");

				serializer.startTag("", "dataSourceId");
				serializer.text(url);
				serializer.endTag("", "dataSourceId");
				
				serializer.startTag("", "url");
				serializer.text(url);
				serializer.endTag("", "url");				
				
				serializer.startTag("", "errorDescription");
				serializer.text(errorDescription);
				serializer.endTag("", "errorDescription");				

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}		
		}
	}


	/**
	 * Each listed flag is reassigned from a substring test, so a type missing from the string
	 * becomes false even if it was on by default. A null string leaves every flag as it was. For
	 * example, "app.start,stream.start" turns on those two and turns off app.stop, session.start
	 * and the rest.
	 */
	public void initEnabledEventTypes(String enabledEventTypes) {

		Logger.d("ANA initEnabledEventTypes ()");
		if (enabledEventTypes != null) {

			Logger.d("ANA enabledEventTypes: " + enabledEventTypes);
			// contains matches substrings, so a string holding only app.startupFailure also makes
			// app.start true.
			appStartEnabled = enabledEventTypes.contains("app.start");
			appStopEnabled = enabledEventTypes.contains("app.stop");
			appCrashEnabled = enabledEventTypes.contains("app.crash");
			enabledEventTypes.contains("app.startupFailure");

			sessionStartEnabled = enabledEventTypes.contains("session.start");
			sessionStopEnabled = enabledEventTypes.contains("session.stop");

			streamStartEnabled = enabledEventTypes.contains("stream.start");
			streamStopEnabled = enabledEventTypes.contains("stream.stop");
			streamErrorEnabled = enabledEventTypes.contains("stream.error");

			podcastStartEnabled = enabledEventTypes.contains("podcast.start");
			podcastStopEnabled = enabledEventTypes.contains("podcast.stop");			
			
			enabledEventTypes.contains("config.loadFailure");
			dataSourceErrorEnabled  = enabledEventTypes.contains("dataSource.error");
			advertAppearEnabled = enabledEventTypes.contains("advert.didAppear");
			advertClickEnabled = enabledEventTypes.contains("advert.click");
			enabledEventTypes.contains("advert.play");
			socialEnabled = enabledEventTypes.contains("social.share");
			appEnterForegroundEnabled = enabledEventTypes.contains("app.enterForeground");
			appEnterBackgroundEnabled = enabledEventTypes.contains("app.enterBackground");
			pageDidAppearEnabled = enabledEventTypes.contains("page.didAppear");
			pageWillDisappearEnabled = enabledEventTypes.contains("page.willDisappear");			
			locationUpdateEnabled = enabledEventTypes.contains("location.update");
			volumeUpEnabled = enabledEventTypes.contains("volume.up");
			volumeDownEnabled = enabledEventTypes.contains("volume.down");	
			buttonPressEnabled = enabledEventTypes.contains("button.press");	
		}
	}


	/**
	 * Records the given fix as its own event; it does not change currentLocation, so later device
	 * info is unaffected.
	 */
	public void locationUpdate(Location location) {

		// The null check comes before the flag check, so a null location is ignored whatever the
		// configuration.
		if (location == null) {
			return;
		}
		
		if (locationUpdateEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "location.update", "location");

				serializer.startTag("", "locationLatitude");
				serializer.text(""+location.getLatitude());
				serializer.endTag("", "locationLatitude");				

				serializer.startTag("", "locationLongitude");
				serializer.text(""+location.getLongitude());
				serializer.endTag("", "locationLongitude");		

				serializer.startTag("", "locationAltitude");
				serializer.text(""+location.getAltitude());
				serializer.endTag("", "locationAltitude");	
				
				// Both accuracy tags take their value from the single getAccuracy reading.
				serializer.startTag("", "locationVerticalAccuracy");
				serializer.text(""+location.getAccuracy());
				serializer.endTag("", "locationVerticalAccuracy");	

				serializer.startTag("", "locationHorizontalAccuracy");
				serializer.text(""+location.getAccuracy());
				serializer.endTag("", "locationHorizontalAccuracy");	

				serializer.startTag("", "locationSpeed");
				serializer.text(""+location.getSpeed());
				serializer.endTag("", "locationSpeed");									
				
				serializer.startTag("", "locationCourse");
				serializer.text(""+location.getBearing());
				serializer.endTag("", "locationCourse");	
				
				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}

	}


	/**
	 * Off by default; the component tag is written as pageId.
	 */
	public void pageDidAppear(String componentTag) {

		if (pageDidAppearEnabled) {
			
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "page.didAppear", "page");

				serializer.startTag("", "pageId");
				serializer.text(componentTag);
				serializer.endTag("", "pageId");		
				
				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}	
		}
	}


	/**
	 * Mirrors pageDidAppear with the page.willDisappear type and the same pageId element.
	 */
	public void pageWillDisappear(String componentTag) {

		if (pageWillDisappearEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "page.willDisappear", "page");

				serializer.startTag("", "pageId");
				serializer.text(componentTag);
				serializer.endTag("", "pageId");		

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}			
		}
	}


	/**
	 * Stores the URL first, even when podcast.start is disabled, so a later podcastStop still has
	 * it. A null mode makes toString throw, and the catch then drops the event.
	 */
	public void podcastStart(String podcastUrl, AudioMode mode) {
		this.podcastUrl = podcastUrl;
		
		if (podcastStartEnabled) {
			
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "podcast.start", "podcast");
				writeDeviceInfo(serializer);

				serializer.startTag("", "podcastUrl");
				serializer.text(this.podcastUrl);
				serializer.endTag("", "podcastUrl");	

				serializer.startTag("", "mode");
				serializer.text(mode.toString());
				serializer.endTag("", "mode");					

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				SdkHelpers.logErrorWithTrace(ex,"Exception: ");
			}
		}

	}


	/**
	 * Reports the URL from the last podcastStart and the caller's duration string as given, with
	 * no formatting.
	 */
	public void podcastStop(String duration, AudioMode mode) {

		if (podcastStopEnabled) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "podcast.stop", "podcast");
				writeDeviceInfo(serializer);

				serializer.startTag("", "podcastUrl");
				serializer.text(podcastUrl);
				serializer.endTag("", "podcastUrl");									
				
				serializer.startTag("", "duration");
				serializer.text(duration);
				serializer.endTag("", "duration");	
				
				serializer.startTag("", "mode");
				serializer.text(mode.toString());
				serializer.endTag("", "mode");					

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}
		}

	}


	/**
	 * Dispatch loop for startDispatch's thread: sleep, then flush only when something is buffered.
	 */
	@Override
	public void run() {
		feedRunning = true;
		while (feedRunning) {
			try {
				// Sleeping before the check means the first batch goes out no sooner than
				// flushInterval after start. An interrupt from stopDispatch cuts the sleep short,
				// and the exception is swallowed.
				Thread.sleep(flushInterval);
			} catch (InterruptedException ex) {
			}

			// After stopDispatch interrupts, this check still runs once more, so anything buffered
			// is flushed before the loop sees feedRunning false and exits.
			if (pendingEvents.length() > 0) {
				flushEvents();
			}
		}
	}


	/**
	 * Header-only session event with no device info.
	 */
	public void sessionStart() {

		if (sessionStartEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "session.start", "session");

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}
	}


	/**
	 * Adds the caller's duration string, unchanged, to the header.
	 */
	public void sessionStop(String duration) {

		if (sessionStopEnabled) {		

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "session.stop", "session");

				serializer.startTag("", "duration");
				serializer.text(duration);
				serializer.endTag("", "duration");	

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}				
		}


	}


	/**
	 * Only this method changes the location that writeDeviceInfo reports.
	 */
	public void setCurrentLocation(Location location) {
		this.currentLocation = location;

	}
	
	/**
	 * The page argument is written under the target tag.
	 */
	public void social(String network, String page) {

		if (socialEnabled) {
						
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "social.share", "social");

				serializer.startTag("", "socialNetwork");
				serializer.text(network);
				serializer.endTag("", "socialNetwork");	
				
				serializer.startTag("", "target");
				serializer.text(page);
				serializer.endTag("", "target");					
				
				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}
	}


	/**
	 * Does nothing while a thread reference is held, so repeated calls start at most one dispatch
	 * thread.
	 */
	public void startDispatch() {
		if (thread == null) {
			thread = new Thread(this);
			// As a daemon the thread does not keep the process alive on its own.
			thread.setDaemon(true);
			thread.start();
		}
	}


	/**
	 * Clearing the field before interrupting lets a later startDispatch create a fresh thread.
	 */
	public void stopDispatch() {
		if (thread != null) {
			feedRunning = false;
			Thread tmpThread = thread;
			thread = null;

			// Wakes the thread from its sleep so it does its last flush and exits without waiting
			// out the full interval.
			tmpThread.interrupt();
		}		
	}


	/**
	 * Reports against the streamName saved by the last streamStart; errorCode is written under the
	 * errorType tag.
	 */
	public void streamError(String errorCode, String errorDescription, AudioMode mode) {

		if (streamErrorEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "stream.error", "stream");
				writeDeviceInfo(serializer);

				serializer.startTag("", "streamName");
				serializer.text(streamName);
				serializer.endTag("", "streamName");

				serializer.startTag("", "errorType");
				serializer.text(errorCode);
				serializer.endTag("", "errorType");

				serializer.startTag("", "errorDescription");
				serializer.text(errorDescription);
				serializer.endTag("", "errorDescription");

				serializer.startTag("", "mode");
				serializer.text(mode.toString());
				serializer.endTag("", "mode");					

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}			
		}
	}


	/**
	 * Stores the name even when stream.start is disabled, because streamError and streamStop read
	 * it later.
	 */
	public void streamStart(String streamName, AudioMode mode) {
		this.streamName = streamName;
		
		if (streamStartEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "stream.start", "stream");
				writeDeviceInfo(serializer);

				serializer.startTag("", "streamName");
				serializer.text(this.streamName);
				serializer.endTag("", "streamName");	
				
				serializer.startTag("", "mode");
				serializer.text(mode.toString());
				serializer.endTag("", "mode");					

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}					
		}
	}


	public void streamStop(String duration, AudioMode mode) {

		// Without a prior streamStart there is no name to report, so the stop is skipped whatever
		// the flag says.
		if (streamName == null) {
			return;
		}

		if (streamStopEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "stream.stop", "stream");
				writeDeviceInfo(serializer);

				serializer.startTag("", "streamName");
				serializer.text(streamName);
				serializer.endTag("", "streamName");		

				serializer.startTag("", "duration");
				serializer.text(duration);
				serializer.endTag("", "duration");	
				
				serializer.startTag("", "mode");
				serializer.text(mode.toString());
				serializer.endTag("", "mode");					

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());
			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}				
		}
	}


	/**
	 * The float becomes text through concatenation, so 0.5f is written as 0.5.
	 */
	public void volumeDown(float volume) {
		if (volumeDownEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "volume.down", "volume");

				serializer.startTag("", "volume");
				serializer.text(""+volume);
				serializer.endTag("", "volume");		

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}				
		}
	}


	/**
	 * Same layout as volumeDown; only the event type differs.
	 */
	public void volumeUp(float volume) {
		if (volumeUpEnabled) {

			XmlSerializer serializer = Xml.newSerializer();
			StringWriter eventWriter = new StringWriter();

			try {
				serializer.setOutput(eventWriter);

				serializer.startTag("", "event");

				writeEventHeader(serializer, "volume.up", "volume");

				serializer.startTag("", "volume");
				serializer.text(""+volume);
				serializer.endTag("", "volume");		

				serializer.endTag("", "event");

				serializer.flush();

				pendingEvents.append(eventWriter.toString());

			} catch (Exception ex) {
				IndexedHelpers.logErrorMessage(ex,"Exception: ");
			}				
		}
	}
}
