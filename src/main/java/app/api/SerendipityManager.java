/*
 * Wraps the Serendipity SDK in a lazily created process-wide instance reached through getInstance.
 * The first call builds the SDK client and registers its notification channel. Until a token-sent
 * flag exists in settings, it also asks Firebase Messaging for a push token. The enabled flag, set
 * from a string, gates the consent, consumption and analytics calls, which do nothing while it is
 * false. The other methods derive a subscription label from the user's login state and build an
 * encoded parameter from the numeric keys of the SDK's ad metadata.
 */
package app.api;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Build;

import app.database.work.SerendipityTokenCallback;
import app.res.StringResources;

import com.bratebex.listen.controller.ListenMainApplication;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.api.SerendipityError;
import com.norrilor.serendipity.api.SerendipityListener;
import com.norrilor.serendipity.api.consumption.Consumption;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SerendipityManager {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String SUBSCRIPTION_UNKNOWN = "unknown";
    public static final String SUBSCRIPTION_REGISTERED = "registered";
    public static final String SUBSCRIPTION_PREMIUM_TRIAL = "premium-trial";
    public static final String SUBSCRIPTION_PREMIUM = "premium";

    public static final String TYPE_CONSUME_LIVE = "live";
    public static final String TYPE_CONSUME_OD = "ondemand";

    public static final String SETTINGS_TOKEN_SENT = "settings_token_sent";

    // Formatting date string
    private static SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy 'at' h:mm a");

    public static SerendipityManager instance = null;
    public Serendipity serendipity;

    public ListenMainApplication app;

    /**
     * Off by default; while false, setConsentsGranted, sendConsumptionEvent and sendAnalytics
     * return without touching the SDK.
     */
    public boolean enabled = false;

    /**
     * The app and SDK client are set right after construction, so both are filled in before the
     * instance is first returned.
     */
    public static SerendipityManager getInstance() {
        if (instance == null) {
            instance = new SerendipityManager();
            instance.app = ListenMainApplication.getInstance();
            instance.serendipity = new Serendipity(instance.app.getApplicationContext());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Serendipity notification channel for Android Oreo onward
                NotificationChannel serendipityChannel = new NotificationChannel(instance.app.getString(StringResources.serendipity_channel_id),
                        instance.app.getString(StringResources.serendipity_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager notificationManager = instance.app.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(serendipityChannel);
            }

            // The token is requested only while the flag is absent, and SerendipityTokenCallback
            // receives this instance to handle the result.
            if (!instance.app.settings.contains(SETTINGS_TOKEN_SENT)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new SerendipityTokenCallback(instance, 1));
            }
        }
        return instance;
    }

    public void setEnabled(String isEnabled) {
        // Only the text true, in any letter case, enables: TRUE enables, while yes or null
        // disables.
        enabled = isEnabled != null && isEnabled.equalsIgnoreCase("true");
    }
    public boolean isEnabled() { return enabled; }

    public void setConsentsGranted(boolean consentsGranted) {
        if (enabled) {
            serendipity.consentsGranted(consentsGranted);
        }
    }

    /**
     * Sends one streamed consumption record stamped with the current time, carrying offset and
     * duration as given and a JSON object of title, id and type. The success and error callbacks
     * are empty, so the outcome is not reported.
     */
    public void sendConsumptionEvent(Consumption.Action action, String contentType, String contentId, String contentTitle, int offset, int duration) {
        if (enabled) {
            Consumption.Action consumptionEvent = action;
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
            calendar.setTimeInMillis(System.currentTimeMillis());
            Consumption.Delivery deliveryEvent = Consumption.Delivery.STREAMED;
            Date timestamp = calendar.getTime();
            JSONObject content = new JSONObject();
            try {
                content.put("content_title", contentTitle);
                content.put("content_id", contentId);
                content.put("content_type", contentType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Consumption consumption = new Consumption(contentId, consumptionEvent, deliveryEvent, timestamp, offset, duration, content);
            new Serendipity(app).notifyConsumption(consumption, new SerendipityListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(SerendipityError serendipityError, String errorMessage) {
                }
            });
        }
    }

    /**
     * Pushes the current subscription label to the SDK as metadata.
     */
    public void sendAnalytics() {
        if (enabled) {
            JSONObject metadata = new JSONObject();
            try {
                metadata.put("subscription", getSubscriptionType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Serendipity serendipity = new Serendipity(app);
            serendipity.updateMetadata(metadata);
        }
    }

    /**
     * Logged out gives unknown, logged in without premium gives registered, and premium users get
     * premium-trial or premium.
     */
    public final String getSubscriptionType() {
        String subscriptionType = SUBSCRIPTION_UNKNOWN;
        if (app.isUserLoggedIn()) {
            if (app.isUserPremium()) {
                boolean isTrial = false;
                try {
                    app.initFeed.premiumStatusFeed.getPremiumStatusItem().isTrial();
                    isTrial = app.initFeed.premiumStatusFeed.getPremiumStatusItem().isTrial();
                } catch (Exception ex) {
                    ex.getMessage();
                    ex.printStackTrace();
                }

                subscriptionType = isTrial ? SUBSCRIPTION_PREMIUM_TRIAL : SUBSCRIPTION_PREMIUM;
            } else {
                subscriptionType = SUBSCRIPTION_REGISTERED;
            }
        }
        return subscriptionType;
    }

    /**
     * Keeps the map keys that parse as integers and ignores the values and non-numeric keys: keys
     * 12, abc and 7 give 12 and 7, in the map's iteration order.
     */
    public Integer[] extractNumericalSegments(Map<String, String> rawMap) {
        List<Integer> numericalList = new ArrayList<>();
        for (String key : rawMap.keySet()) {
            try {
                numericalList.add(Integer.parseInt(key));
            } catch (NumberFormatException nfe) {
            }
        }
        return numericalList.toArray(new Integer[]{});
    }

    /**
     * No segments give null, one gives its digits, and several give the bracketed list
     * percent-encoded, so [12, 7] becomes %5B12%2C%207%5D.
     */
    public String encodeNumericalSegments(Integer[] segmentList) {
        switch (segmentList.length) {
            case 0:
                return null;
            case 1:
                return Uri.encode(String.valueOf(segmentList[0]));
            default:
                return Uri.encode(Arrays.toString(segmentList));
        }
    }

    /**
     * Returns an empty string when there are no numeric segments. Otherwise it returns an
     * ampersand, the fixed key unencoded, an equals sign and the encoded value, ready to append to
     * an existing parameter string.
     */
    public String getSegmentsParameterEncoded() {
        StringBuilder uaToAppend = new StringBuilder();
        final String segmentKeyParamEnc = "aw_0_1st.octave_norrilor";
        String segmentsParamValueEnc = encodeNumericalSegments(extractNumericalSegments(serendipity.getAdMeta()));

        if (segmentsParamValueEnc != null) {
            uaToAppend.append("&");
            uaToAppend.append(segmentKeyParamEnc);
            uaToAppend.append('=');
            uaToAppend.append(segmentsParamValueEnc);
        }

        return uaToAppend.toString();
    }
}
