package com.norrilor.serendipity.api;

import app.tasks.InitialiseTask;
import app.tasks.StartupTask;
import app.tasks.EventSendTask;
import app.tasks.FlushTask;
import app.tasks.ExportDataTask;
import app.tasks.DeleteDataTask;
import app.tasks.ConsumptionTask;
import app.tasks.SyncTask;
import app.tasks.UpdateTask;
import app.tasks.SdkHolder;

import android.app.Application;
import android.content.Context;

import com.norrilor.serendipity.api.consumption.Consumption;
import com.norrilor.serendipity.api.initialise.ClientConfiguration;
import com.norrilor.serendipity.api.userdata.UserDataListener;

import storage.AdMetadataMapType;
import app.analytics.storage.PreferenceStore;

import common.StringUtils;

import admeta.AdMetadataProvider;
import admeta.AdMetadataUpdateTask;

import serendipity.push.SerendipityPayloadCheck;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * Public entry point of the Serendipity SDK.
 */
public class Serendipity {

    public final Context appContext;

    public final SdkHolder core;

    /**
     * Keeps only the application context, so a passed Activity is not held by this object; a null
     * context throws.
     */
    public Serendipity(Context context) {
        if (context == null) {
            throw new RuntimeException("Serendipity context null");
        }
        appContext = context.getApplicationContext();
        core = new SdkHolder();
    }

    /**
     * Initialises the Serendipity SDK. Must be called with the application
     * object. Nothing is started unless the configuration carries both a
     * client id and a client secret.
     * <p>
     * An unregistered install runs the initialisation in the background,
     * a registered one runs the startup task instead.
     *
     * @param context (required, the application context in which the SDK should
     *                run)
     * @param config  (the client configuration to set up the SDK)
     */
    public static void with(Context context,
                            ClientConfiguration config) {
        if (context == null) {
            throw new RuntimeException("Serendipity with() context null");
        }
        // Any Application subclass passes this check, not only the one named in the message.
        if (!(context instanceof Application)) {
            throw new RuntimeException("Serendipity.with() must be " +
                    "called from class extending " +
                    "MultiDexApplication");
        }

        // A null config, or an empty client id or secret, returns silently with nothing started.
        if (config != null && StringUtils.isNotEmpty(config.getClientId()) &&
                StringUtils.isNotEmpty(config.getClientSecret())) {
            // Loads the SQLCipher native libraries on the calling thread before either background
            // task starts.
            SQLiteDatabase.loadLibs(context);

            PreferenceStore store = new PreferenceStore(context);
            // Each call starts a new thread, so calling with() twice runs the chosen task twice.
            if (!store.isFrameworkRegistered()) {
                new Thread(new InitialiseTask(store, context, config)).start();
            } else {
                new Thread(new StartupTask(context, store)).start();
            }
        }
    }

    /**
     * Reports a consumption on a background thread.
     *
     * @param consumption   (consumption object)
     * @param sdkCompletion callback handed to the consumption task
     */
    public void notifyConsumption(Consumption consumption,
                                  SerendipityListener sdkCompletion) {
        PreferenceStore store = new PreferenceStore(appContext);
        // The consumption task starts regardless of consent or registration; it receives the
        // completion callback.
        new Thread(new ConsumptionTask(core, store, sdkCompletion, appContext, consumption)).start();
        // Sync and update run on their own threads with no ordering against the consumption task.
        if (store.isConsentGranted() && store.isFrameworkRegistered()) {
            new Thread(new SyncTask(core, appContext, store)).start();
            new Thread(new UpdateTask(core, appContext, store)).start();
        }
    }

    /**
     * Stores the user metadata. A null or empty object stores an empty
     * object. Ignored until registered and consent is granted.
     *
     * @param metadata (the user metadata)
     */
    public void updateMetadata(JSONObject metadata) {
        PreferenceStore store = new PreferenceStore(appContext);
        // Without registration and consent the call does nothing; the metadata is not kept for
        // later.
        if (store.isFrameworkRegistered() && store.isConsentGranted()) {
            // A null or empty object replaces any stored metadata with "{}".
            if (metadata != null && metadata.length() > 0) {
                store.prefs.new Editor().putString("USER_METADATA", metadata.toString()).apply();
            } else {
                JSONObject emptyMetadata = new JSONObject();
                store.prefs.new Editor().putString("USER_METADATA", emptyMetadata.toString()).apply();
            }
        }
    }

    /**
     * Stores the device cloud-messaging token. Once registered, the token is
     * sent a single time. For FCM apps, should be invoked from onNewToken().
     *
     * @param token (Cloud-messaging token to store)
     */
    public void onNewToken(String token) {
        PreferenceStore store = new PreferenceStore(appContext);
        // A null or empty token is ignored and does not change the stored token.
        if (StringUtils.isNotEmpty(token)) {
            store.prefs.new Editor().putString("CLOUD_MESSAGING_TOKEN", token).apply();
            // Before registration the token is only stored; the sent flag stays false so a later
            // call can still flush.
            if (store.isFrameworkRegistered() && !store.prefs.getBoolean("CLOUD_TOKEN_SENT", false)) {
                // The flag is set before the flush starts, so later tokens never start another
                // flush here.
                store.prefs.new Editor().putBoolean("CLOUD_TOKEN_SENT", true).apply();
                new Thread(new FlushTask(core, appContext, store)).start();
            }
        }
    }

    /**
     * Call from onMessageReceived() callback for FCM apps & pass entire data
     * payload. Serendipity messages are processed in the background.
     *
     * @param data  (the message data payload)
     * @param token (optional cloud-messaging token, stored when not empty)
     * @return whether the payload was a Serendipity message
     */
    public boolean onMessageReceived(Map<String, String> data, String token) {
        PreferenceStore store = new PreferenceStore(appContext);
        // The token is stored whether or not the payload belongs to Serendipity.
        if (StringUtils.isNotEmpty(token)) {
            store.prefs.new Editor().putString("CLOUD_MESSAGING_TOKEN", token).apply();
        }
        boolean handled;
        if (SerendipityPayloadCheck.isSerendipityPayload(data)) {
            new Thread(new EventSendTask(core, store, appContext, data)).start();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Exports all locally stored data to the callback
     *
     * @param userDataListener (user listener)
     */
    public void exportUserData(UserDataListener userDataListener) {
        new Thread(new ExportDataTask(core, userDataListener, appContext)).start();
    }

    /**
     * Request to delete all user data.
     *
     * @param userDataListener (user listener)
     */
    public void deleteUserData(UserDataListener userDataListener) {
        new Thread(new DeleteDataTask(core, userDataListener, appContext)).start();
    }

    /**
     * Stores whether the user granted consent.
     *
     * @param consentsValue (whether consent is granted)
     */
    public void consentsGranted(boolean consentsValue) {
        PreferenceStore store = new PreferenceStore(appContext);
        // Consent is written to the store and to norrilor_quick_shared_preferences; every change
        // must update both.
        store.prefs.new Editor().putBoolean("IS_USER_CONSENT_GRANTED", consentsValue).apply();
        store.prefs.context.getSharedPreferences("norrilor_quick_shared_preferences", 0).edit()
                .putBoolean("IS_USER_CONSENT_GRANTED", consentsValue).apply();
    }

    /**
     * Set the consent for ad personalisation. If set to false,
     * {@link #getAdMeta()} returns an empty map.
     *
     * @param adPersonalisation whether ad personalisation is granted
     */
    public void setAdPersonalisation(boolean adPersonalisation) {
        // getAdMeta treats a missing value as granted, so personalisation is on until this is
        // called with false.
        new PreferenceStore(appContext).prefs.new Editor()
                .putBoolean("IS_AD_PERSONALISATION_GRANTED", adPersonalisation).apply();
    }

    /**
     * Returns a map of ad metadata, empty without consent or ad personalisation.
     * @return The adMeta
     */
    public Map<String, String> getAdMeta() {
        PreferenceStore store = new PreferenceStore(appContext);
        AdMetadataProvider provider = new AdMetadataProvider(appContext, store);
        Map<String, String> adMeta;
        // Consent is checked before personalisation; either one refused returns a new, empty map.
        if (!store.isConsentGranted()) {
            adMeta = new HashMap<>();
        } else if (!provider.store.prefs.getBoolean("IS_AD_PERSONALISATION_GRANTED", true)) {
            adMeta = new HashMap<>();
        } else {
            PreferenceStore providerStore = provider.store;
            // This call returns the metadata stored so far; the update task started below cannot
            // change this map.
            String storedMeta = providerStore.prefs.getString("AD_METADATA", null);
            if (StringUtils.isNotEmpty(storedMeta)) {
                adMeta = new Gson().fromJson(storedMeta, new AdMetadataMapType(providerStore).getType());
            } else {
                adMeta = new HashMap<>();
            }
            boolean userDriving = provider.store.prefs.getBoolean("USER_DRIVING", false);
            boolean inVehicle = AdMetadataProvider.isInVehicle(provider.context);
            new Thread(new AdMetadataUpdateTask(provider, userDriving, inVehicle)).start();
            // Flag set while driving or in a vehicle
            if (userDriving || inVehicle) {
                adMeta.put("2050", String.valueOf(true));
            }
            // "9999" is added whenever consent and personalisation both hold, even when no
            // metadata was stored.
            adMeta.put("9999", String.valueOf(true));
        }
        return adMeta;
    }

}
