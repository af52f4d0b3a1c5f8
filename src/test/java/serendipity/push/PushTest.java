/*
 * Tests the Serendipity SDK's push handling against a local SerendipityServer. push() builds the
 * data map a Firebase message delivers: the action JSON, naming a profile, a UTC time and buttons,
 * sits as a string in the "serendipity" property of pinpoint.jsonBody. registeredFan starts the
 * SDK, grants consent and stores the profile "fan" as one the user belongs to. Messages reach the
 * SDK either directly or through the app's own FirebaseMessagingService, resolved from the
 * manifest. Because the SDK works on background threads, tests poll for up to 5 seconds.
 */
package serendipity.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.norrilor.serendipity.api.Serendipity;
import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;
import com.norrilor.serendipity.internal.receiver.BootCompletedReceiver;
import com.norrilor.serendipity.internal.service.SerendipityNotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import actionstore.ActionDatabase;
import actionstore.ProfileDatabase;
import app.analytics.storage.PreferenceStore;
import com.bratebex.listen.controller.activity.AppStart;
import com.norrilor.serendipity.api.SerendipityTest;
import serendipity.server.SerendipityServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * A push due now.
     */
    private static Map<String, String> push(String actionId, String profileName) {
        return push(actionId, profileName, new Date());
    }

    /**
     * The time is formatted in UTC with no zone suffix, and expiry lies far ahead; each link adds
     * one "Open" button, so two links give two button objects.
     */
    private static Map<String, String> push(String actionId, String profileName, Date at, String... buttonLinks) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String buttons = "";
        for (String link : buttonLinks) {
            // The first button takes no leading comma; later ones are joined after a comma.
            buttons += (buttons.isEmpty() ? "" : ",") + "{\"text\":\"Open\",\"deep_link\":\"" + link + "\"}";
        }
        String action = "{\"profile_action\":{\"action_id\":\"" + actionId + "\",\"profile_name\":\"" + profileName
                + "\",\"expires\":\"2099-01-01T00:00:00\",\"cvcql_version\":\"1.2.0\",\"action_version\":1,"
                + "\"notification\":{\"calendar_action\":{\"absolute\":\"" + utc.format(at) + "\"},"
                + "\"payload\":{\"title\":\"New episode\",\"message\":\"Listen now\",\"buttons\":[" + buttons + "]}}}}";
        // The action JSON goes in as a string property, so the outer JSON escapes it as one value.
        JsonObject body = new JsonObject();
        body.addProperty("serendipity", action);
        Map<String, String> data = new HashMap<>();
        data.put("pinpoint.jsonBody", body.toString());
        return data;
    }

    /** The app's registered install, consenting, whose user belongs to the profile "fan". */
    private static Serendipity registeredFan(Application context) throws Exception {
        // Starts the app side of the SDK before the SDK object is built on the context.
        SerendipityTest.startApp();
        Serendipity sdk = new Serendipity(context);
        // Consent is granted, without which the pushes below would not be handled.
        sdk.consentsGranted(true);
        String json = "{\"metadata\":{\"name\":\"fan\",\"profile_id\":\"p-fan\",\"cvcql_version\":\"1.2.0\",\"profile_version\":1,\"annotations\":{}},\"query\":{}}";
        // Stored with ProfileTrilean.TRUE, so the user belongs to "fan"; pushes for other profiles
        // do not match it.
        new ProfileDatabase(context).insertProfiles(Collections.singletonList(
                new ContainerProfile(new Gson().fromJson(json, CvcqlProfile.class), ProfileTrilean.TRUE)));
        return sdk;
    }

    /** The app's messaging service, as Firebase starts it for a message or a new token. */
    @SuppressWarnings("unchecked")
    private static FirebaseMessagingService messaging(Context context) throws Exception {
        // Resolves whichever service in this package handles the messaging intent, so the test
        // uses the class the app declares.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String service = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // Builds and creates the service as the system would for that intent.
        return Robolectric.buildService((Class<? extends FirebaseMessagingService>) Class.forName(service), event).create().get();
    }

    @After
    public void closeScreens() {
        // Closes screens that notifications or alarms may have opened, so none carry into the next
        // test.
        AppStart.closeAll();
    }

    @Test
    public void aLaterPushWaitsForItsAlarmWhichIsReArmedAfterABoot() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            Serendipity sdk = registeredFan(context);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A push due in an hour is accepted (true) and arms an alarm instead of notifying.
            assertTrue(sdk.onMessageReceived(push("a-3", "fan", new Date(System.currentTimeMillis() + 3600000L)), null));
            for (int i = 0; i < 100 && shadowOf(alarms).getScheduledAlarms().isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Nothing is shown before the alarm fires.
            assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

            // After a boot the receiver re-arms the stored action, adding a second alarm in the
            // shadow.
            new BootCompletedReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
            for (int i = 0; i < 100 && shadowOf(alarms).getScheduledAlarms().size() < 2; i++) {
                Thread.sleep(50);
            }
            assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
            // The re-armed alarm is the one added second; its intent carries the action id.
            Intent fired = shadowOf(shadowOf(alarms).getScheduledAlarms().get(1).operation).getSavedIntent();
            assertEquals("a-3", fired.getStringExtra("EXTRA_SERENDIPITY_ACTION_ID"));
        }
    }

    @Test
    public void aPushForAProfileTheUserBelongsToIsShownAndOthersAreRefused() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            Serendipity sdk = registeredFan(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // A message without the SDK's data is not the SDK's, so it returns false.
            assertFalse(sdk.onMessageReceived(new HashMap<>(), null));
            // Delivered through the app's messaging service, as a real Firebase message would be.
            messaging(context).onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(push("a-1", "fan")).build());
            // Accepted as the SDK's push, though its profile does not match; the token passed here
            // is stored.
            assertTrue(sdk.onMessageReceived(push("a-2", "stranger"), "token-1"));

            for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
                Thread.sleep(50);
            }
            // Only the "fan" push is shown; the stranger's is not.
            assertEquals(1, shadowOf(manager).getAllNotifications().size());
            assertEquals("New episode", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
            // Dismissing the notification sends its delete intent, which must resolve to the SDK's
            // notification service.
            Intent dismissal = shadowOf(shadowOf(manager).getAllNotifications().get(0).deleteIntent).getSavedIntent();
            assertEquals(SerendipityNotificationService.class.getName(),
                    context.getPackageManager().resolveService(dismissal, 0).serviceInfo.name);
            // Handling the intent records the action as dismissed.
            Robolectric.buildIntentService(SerendipityNotificationService.class, dismissal).create().get().onHandleIntent(dismissal);
            assertTrue(new ActionDatabase(context).getAction("a-1").isActionDismissed());
            ContainerAction refused = null;
            // The refused action is recorded on a background thread, so its row is polled for.
            for (int i = 0; i < 100 && (refused = new ActionDatabase(context).getAction("a-2")) == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(refused);
            // The stored error code for the stranger's action.
            assertEquals(610, refused.getActionError());
            // The token handed with the message is kept in the SDK's preferences.
            assertEquals("token-1", new PreferenceStore(context).prefs.getString("CLOUD_MESSAGING_TOKEN", null));
        }
    }

    @Test
    public void eachButtonOfAPushOpensItsOwnLink() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            Serendipity sdk = registeredFan(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One push with two buttons, each linking elsewhere.
            assertTrue(sdk.onMessageReceived(push("a-4", "fan", new Date(), "kisapp://episodes", "kisapp://stations"), null));
            for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
                Thread.sleep(50);
            }
            Notification.Action[] buttons = shadowOf(manager).getAllNotifications().get(0).actions;
            Intent first = shadowOf(buttons[0].actionIntent).getSavedIntent();
            Intent second = shadowOf(buttons[1].actionIntent).getSavedIntent();
            // Each button's intent carries its own click code and its own link, in the order
            // given.
            assertEquals(235, first.getIntExtra("click_action", 0));
            assertEquals("kisapp://episodes", first.getStringExtra("EXTRA_URI"));
            assertEquals(236, second.getIntExtra("click_action", 0));
            assertEquals("kisapp://stations", second.getStringExtra("EXTRA_URI"));
        }
    }

    @Test
    public void aNewTokenIsSentOnceTheInstallIsRegistered() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        try (SerendipityServer server = new SerendipityServer().start()) {
            Serendipity sdk = registeredFan(context);
            // A token from the messaging service while the install is registered.
            messaging(context).onNewToken("token-1");
            // The id the server gave this install; uploads are read under it.
            String frameworkId = server.frameworkIds().get(0);
            for (int i = 0; i < 100 && tokensSent(server, frameworkId).isEmpty(); i++) {
                Thread.sleep(50);
            }
            // A second token, given after the first was sent.
            sdk.onNewToken("token-2");
            // A fixed wait gives a second upload time to arrive before the check.
            Thread.sleep(500);
            // The server got only token-1, while token-2 is stored locally.
            assertEquals(Collections.singletonList("token-1"), tokensSent(server, frameworkId));
            assertEquals("token-2", new PreferenceStore(context).prefs.getString("CLOUD_MESSAGING_TOKEN", null));
        }
    }

    /**
     * Collects the cloud_token of every upload whose path is profile/profile_data, in upload
     * order.
     */
    private static List<String> tokensSent(SerendipityServer server, String frameworkId) {
        List<String> sent = new ArrayList<>();
        for (JsonObject upload : server.uploads(frameworkId)) {
            if ("profile/profile_data".equals(upload.get("path").getAsString())) {
                sent.add(upload.getAsJsonObject("body").get("cloud_token").getAsString());
            }
        }
        return sent;
    }
}
