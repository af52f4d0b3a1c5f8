/*
 * Lazily creates one shared manager that builds a GDPR consent library from values in the app's
 * global config feed, shows and removes its consent views, and keeps the EU consent string it
 * reports. buildGDPRConsentLib must run before loadMessage, loadPrivacyManager or any view
 * callback, since they all use spConsentLib. The LocalClient callbacks write euConsent and notify
 * the activity stored as eventHandler. After a successful consent the handler is cleared so it
 * hears only once, but after an error it stays set.
 */
package com.bratebex.listen.model;

import android.view.View;

import app.api.ListenUrls;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.sourcepoint.cmplibrary.exception.CampaignType;
import com.sourcepoint.cmplibrary.model.MessageLanguage;
import com.sourcepoint.cmplibrary.model.PMTab;
import com.sourcepoint.cmplibrary.model.exposed.ActionType;

import fj.ConsentClient;
import fj.ConsentLibrary;

import nj.ConsentLibBuilder;
import nj.ConsentLibFactory;

import org.json.JSONObject;

import xj.ConsentData;

public class SourcepointManager {
	private static final String TAG = "SourcepointManager";
	
	private static SourcepointManager instance = null;
	private SourcepointEventHandler eventHandler = null;

	private ConsentLibrary spConsentLib = null;
    private String euConsent = null;

	public ListenMainApplication app = ListenMainApplication.getInstance();

	private SourcepointManager() {

	}
	
	/**
	 * Reads sourcepointAccountId for the base app id; a missing or non-numeric value, e.g. null or
	 * "abc", throws inside parseInt and leaves the result at 0.
	 */
	private int getAccountId() {
		int accountId = 0;
		String val = app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "sourcepointAccountId");
		try {
			accountId = Integer.parseInt(val);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return accountId;
	}
	
	/**
	 * The object is created on the first call, and every later call returns that same object.
	 */
	public static SourcepointManager getInstance() {
		if (instance == null) {
			instance = new SourcepointManager();
		}
		return instance;
	}

	private String getPMId() {
		return app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "sourcepointPrivacyManagerId");
	}

	private String getPropertyName() {
		return app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "sourcepointSiteName");
	}

	/**
	 * Stores the activity as the handler that LocalClient notifies, and replaces any earlier
	 * library; consent messages time out after 5000 ms.
	 */
	public ConsentLibrary buildGDPRConsentLib(MainActivity act) {
		eventHandler = act;
		spConsentLib = ConsentLibFactory.makeConsentLib(
				new ConsentLibBuilder()
						.addAccountId(getAccountId())
						.addPropertyName(getPropertyName())
						.addMessageLanguage(MessageLanguage.ENGLISH)
						.addCampaign(CampaignType.GDPR)
						.addMessageTimeout(5000L)
						.build(),
				act, new LocalClient());
		
		return spConsentLib;
	}

	/**
	 * Does nothing when buildGDPRConsentLib has not run yet.
	 */
	public void dispose() {
		if (spConsentLib != null) {
			spConsentLib.dispose();
		}
	}
	
	/**
	 * Returns null until onConsentReady has stored a string, and again after a consent read that
	 * failed.
	 */
	public String getConsent() {
		if (euConsent != null) {
			return euConsent;
		}
		
		return null;
	}

	public boolean isEnabled() {
		boolean enabled = false;
		try {
			// parseBoolean yields true only for "true" in any letter case; null or any other text
			// gives false.
			enabled = Boolean.parseBoolean(app.globalConfigFeed.getValue(ListenUrls.getBaseAppId(), "sourcepointEnabled"));
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return enabled;
	}
	
	/**
	 * As an inner class it writes the outer euConsent and eventHandler directly.
	 */
	public class LocalClient implements ConsentClient {
		

		@Override
		public void onAction(View view, ActionType actionType) {
		}

		@Override
		public void onConsentReady(ConsentData consentData) {
			try {
                // Any exception in this chain, such as a missing GDPR section, is caught below and
                // leaves euConsent null.
                euConsent = consentData.getGdpr().getConsent().getEuconsent();
            }
            catch (Exception e) {
			    e.printStackTrace();
			    euConsent = null;
            }

			// Notify the waiting handler only once
			if (eventHandler != null) {
				eventHandler.consentReady();
				eventHandler = null;
			}
		}

		@Override
		public void onError(Throwable error) {
			error.printStackTrace();

			// The handler is notified but not cleared, so a later onConsentReady will notify it
			// again.
			if (eventHandler != null) {
				eventHandler.consentReady();
			}
		}

		@Override
		public void onMessageReady(JSONObject message) {
		}

		@Override
		public void onUIFinished(View view) {
			spConsentLib.removeView(view);
		}

		@Override
		public void onUIReady(View view) {
			spConsentLib.showView(view);
		}
	}

	public interface SourcepointEventHandler {
		void consentReady();
	}

	/**
	 * A logged-in user's value from getUserId_2 is passed to the library; otherwise the message
	 * loads without it.
	 */
	public void loadMessage() {
		if (app.isUserLoggedIn()) {
			app.getUserId_2();
			spConsentLib.loadMessage(app.getUserId_2());
		}
		else {
			spConsentLib.loadMessage();
		}
	}
	
	/**
	 * Opens the privacy manager on the purposes tab, using the id read from
	 * sourcepointPrivacyManagerId.
	 */
	public void loadPrivacyManager() {
		spConsentLib.loadPrivacyManager(getPMId(), PMTab.PURPOSES, CampaignType.GDPR);
	}

}
