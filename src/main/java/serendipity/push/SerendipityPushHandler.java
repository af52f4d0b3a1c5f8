/*
 * Takes a push data map carrying a Serendipity action, reads the "serendipity" string from its
 * JSON body and maps it with Gson to a CvcqlActionParent, whose profile action drives the rest.
 * That action passes through an ordered chain of checks: registration, consent, profile match,
 * expiry, language and action version, minimum profile version and journey availability. The first
 * failing check saves a rejected ContainerAction with a numeric code through the PreferenceStore.
 * An action that passes is stored as a calendar or journey action; calendar actions are then
 * delivered and journey actions refresh geofences.
 */
package serendipity.push;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.norrilor.serendipity.internal.cvcql.action.ContainerAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlActionParent;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlCalendarAction;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlNotification;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlPayload;
import com.norrilor.serendipity.internal.cvcql.parser.CvcqlProfileAction;
import com.norrilor.serendipity.internal.cvcql.profile.ContainerProfile;
import com.norrilor.serendipity.internal.cvcql.profile.ProfileTrilean;

import app.analytics.storage.PreferenceStore;
import common.AvailabilityChecker;
import common.DebugFlags;
import common.TimeUtils;
import common.StringUtils;
import app.geo2.GeofenceManager;
import app.notification.ActionDispatcher;
import app.profiles.ProfileEvaluator;

import actionstore.ActionDatabase;
import actionstore.CacheSync;
import actionstore.ProfileDatabase;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SerendipityPushHandler {

    public static final int NO_ACTION = 0;
    public final Context context;
    /**
     * Used for more than preferences: it records every rejected action, answers the registration,
     * consent and set-id queries, and holds the notification-type preference and location-enter
     * value.
     */
    public final PreferenceStore dispatcher;

    public SerendipityPushHandler(Context context, PreferenceStore dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
    }

    /**
     * Returns quietly when the key, the body text or the "serendipity" entry is missing, so
     * unrelated pushes can be passed in without a prior check.
     */
    public final void handlePushData(Map<String, String> data) throws JSONException {

        if (!data.containsKey("pinpoint.jsonBody")) {
            // Not a serendipity push message
            return;
        }

        String notificationPayload = data.get("pinpoint.jsonBody");
        if (!StringUtils.isNotEmpty(notificationPayload)) {
            // Ensure notification payload string is not empty.
            return;
        }

        // A body that is not valid JSON throws JSONException out to the caller, unlike
        // SerendipityPayloadCheck, which returns false in that case.
        JSONObject jsonBody = new JSONObject(notificationPayload);
        if (!jsonBody.has("serendipity")) {
            // No Serendipity data available.
            return;
        }

        String serendipityData = jsonBody.getString("serendipity");

        // Parse notification payload.
        Gson jsonConverter = new Gson();
        CvcqlActionParent serendipityPayload = jsonConverter.fromJson(serendipityData, CvcqlActionParent.class);
        serendipityPayload.toString();
        CvcqlProfileAction profileCheck = serendipityPayload.getProfileAction();

        // Stays false unless every check below passes; each failing branch has already saved its
        // rejection, so nothing further is needed when it stays false.
        boolean proceed = false;

        // Registration and consent are checked before any profile lookup, and both failures save
        // the same code, 621.
        if (!dispatcher.isFrameworkRegistered()) {
            dispatcher.saveContainerAction(context, new ContainerAction(
                    profileCheck,
                    CvcqlAction.Type.UNKNOWN,
                    621,
                    System.currentTimeMillis()));
        } else if (!dispatcher.isUserConsentGranted()) {
            dispatcher.saveContainerAction(context, new ContainerAction(
                    profileCheck,
                    CvcqlAction.Type.UNKNOWN,
                    621,
                    System.currentTimeMillis()));
        } else {
            ProfileEvaluator profileEvaluator = new ProfileEvaluator(context, dispatcher);
            String profileName = profileCheck.getProfileName();
            Pair<ProfileTrilean, ContainerProfile> evaluationResult;
            // An empty profile name counts as a match with no stored profile, so the later
            // minimum-profile-version check is skipped because the profile is null.
            if (!StringUtils.isNotEmpty(profileName)) {
                // Without a profile name there is nothing to match against.
                evaluationResult = new Pair<>(ProfileTrilean.TRUE, null);
            } else {
                // The profile read is made while holding CacheSync.profileLock.
                synchronized (CacheSync.profileLock) {
                    evaluationResult = new ProfileDatabase(profileEvaluator.context).getProfileByName(profileName);
                }
            }

            profileCheck.getProfileName();
            Objects.toString(evaluationResult.first);

            // Only FALSE and INDETERMINATE are rejected here; any other result moves on to the
            // expiry check.
            if (evaluationResult.first.equals(ProfileTrilean.FALSE) || evaluationResult.first.equals(ProfileTrilean.INDETERMINATE)) {
                // Profile evaluates to false or profile is not found.
                profileCheck.getProfileName();
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        610,
                        System.currentTimeMillis()));
            } else if (TimeUtils.toMillis(profileCheck.getExpires()) < System.currentTimeMillis()) {
                // Notification action is expired.
                profileCheck.getActionId();
                // Rejection happens only when the expiry, converted to milliseconds, is strictly
                // earlier than now; an expiry equal to the current time still passes.
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        412,
                        System.currentTimeMillis()));
            } else if (!verifyCvcqlVersion(profileCheck.getCvcqlVersion())) {
                // Handle unrecognised version.
                profileCheck.getCvcqlVersion();
                // verifyCvcqlVersion accepts only major version 1 with minor 0 to 2, so a version
                // such as "1.3" or "2.0" lands here.
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        612,
                        System.currentTimeMillis()));
            } else if (1 < profileCheck.getActionVersion()) {
                // Unrecognised action version
                profileCheck.getActionVersion();
                // Any action version above 1 is rejected; for example 2 is rejected while 1 or 0
                // passes.
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        613,
                        System.currentTimeMillis()));
            } else if (evaluationResult.second != null
                    && evaluationResult.second.getProfileVersion() < profileCheck.getMinProfileVersion()) {
                // Profile version is below required level.
                evaluationResult.second.getProfileVersion();
                profileCheck.getMinProfileVersion();
                // Runs only when a stored profile was found; for example a stored version of 3
                // against a minimum of 4 is rejected, while 4 against 4 passes.
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        611,
                        System.currentTimeMillis()));
            } else if (profileCheck.getCvcqlNotification().isJourneyAction()
                    && !new AvailabilityChecker().isAvailable(context)) {
                // Journey Action availability check failed.
                dispatcher.saveContainerAction(context, new ContainerAction(
                        profileCheck,
                        CvcqlAction.Type.UNKNOWN,
                        620,
                        System.currentTimeMillis()));
            } else {
                // Reached only when every check above has passed.
                proceed = true;
            }
        }

        // A notification that is neither a calendar nor a journey action passes this gate but is
        // neither stored nor delivered.
        if (proceed) {
            CvcqlNotification cvcqlNotification = profileCheck.getCvcqlNotification();
            if (cvcqlNotification.isCalendarAction()) {
                CvcqlCalendarAction calendarAction = cvcqlNotification.getCalendarAction();
                calendarAction.getAbsolute();

                CvcqlPayload payload = cvcqlNotification.getPayload();
                payload.getTitle();
                payload.getMessage();
                payload.getUri();
                Objects.toString(payload.getNotificationType());

                CvcqlAction.Type type = CvcqlAction.Type.CALENDAR;
                SimpleDateFormat dateFormat = TimeUtils.DATE_FORMAT;
                // DATE_FORMAT is the shared instance from TimeUtils rather than a copy, so setting
                // UTC here changes the time zone it uses everywhere from now on.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date;
                try {
                    date = dateFormat.parse(calendarAction.getAbsolute());
                } catch (ParseException e) {
                    int logLevel = DebugFlags.logLevel;
                    // Fall back to the current time when the date cannot be parsed.
                    date = new Date();
                }
                long cvcqlTimeMillis = date.getTime();
                // The action carries the parsed calendar time, or the current time when parsing
                // failed.
                ContainerAction containerAction = new ContainerAction(profileCheck, type, cvcqlTimeMillis, true, System.currentTimeMillis());
                // The insert runs under CacheSync.actionLock and finishes before delivery, so the
                // action is stored even if delivery later fails.
                synchronized (CacheSync.actionLock) {
                    new ActionDatabase(context).insertAction(containerAction);
                }
                containerAction.toString();

                // A missing preference falls back to internal delivery, and any unrecognised value
                // reaches the default branch, so it is also dispatched internally.
                switch (dispatcher.preferences.getString("NOTIFICATION_TYPE", "NOTIFICATION_INTERNAL")) {
                    case "NOTIFICATION_EXTERNAL":
                        Intent intent = new Intent("com.norrilor.serendipity.NOTIFICATION");
                        // Setting the package limits the broadcast to receivers in this same
                        // application.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("EXTRA_SERENDIPITY_NOTIFICATION",
                                containerAction.getSerendipityNotification());
                        context.sendBroadcast(intent);
                        break;
                    case "NOTIFICATION_INTERNAL":
                    default:
                        new ActionDispatcher(context, dispatcher).dispatch(containerAction);
                        break;
                }
            } else if (cvcqlNotification.isJourneyAction()) {
                String setId = cvcqlNotification.getJourneyAction().getSetId();
                // An empty set id and an unknown set id both save the same code, 640.
                if (!StringUtils.isNotEmpty(setId)) {
                    // Journey Action contains invalid set_id, reject the action.
                    dispatcher.saveContainerAction(context, new ContainerAction(
                            profileCheck,
                            CvcqlAction.Type.UNKNOWN,
                            640,
                            System.currentTimeMillis()));
                } else {
                    // Validate set_id
                    if (!("home".equals(setId) || "work".equals(setId) || dispatcher.isDataPresent(context, setId))) {
                        // Geofence data not available, reject the action
                        dispatcher.saveContainerAction(context, new ContainerAction(
                                profileCheck,
                                CvcqlAction.Type.UNKNOWN,
                                640,
                                System.currentTimeMillis()));
                    } else {

                        CvcqlPayload payload = cvcqlNotification.getPayload();
                        payload.getTitle();
                        payload.getMessage();
                        payload.getUri();
                        Objects.toString(payload.getNotificationType());

                        CvcqlAction.Type type = CvcqlAction.Type.JOURNEY;
                        // Journey actions are stored with a time of 0L, unlike calendar actions,
                        // which keep their parsed time.
                        ContainerAction action = new ContainerAction(
                                profileCheck,
                                type,
                                0L,
                                true,
                                System.currentTimeMillis());

                        synchronized (CacheSync.actionLock) {
                            new ActionDatabase(context).insertAction(action);
                        }

                        // Geofences are refreshed with the stored location-enter value only when
                        // one exists; otherwise the journey action is stored with no geofence
                        // update.
                        if (dispatcher.getLocationEnter() != null) {
                            new GeofenceManager()
                                    .updateGeofences(context, dispatcher, dispatcher.getLocationEnter());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the character at index 0 as the major version and the one at index 2 as the minor
     * version; the character at index 1 is never checked. For example, "1.2" gives major 1 and
     * minor 2 and returns true.
     */
    private boolean verifyCvcqlVersion(String version) {
        if (!StringUtils.isNotEmpty(version)) {
            // Handle null or empty version string.
            return false;
        }

        try {
            String anInt = String.valueOf(version.charAt(0));
            int major = Integer.parseInt(anInt);
            if (1 != major) {
                // We can only deal with major version 1.
                return false;
            }

            // Only one character is read, so "1.10" gives minor 1 and passes, while "1" throws
            // IndexOutOfBoundsException.
            String minor = String.valueOf(version.charAt(2));
            if (2 < Integer.parseInt(minor)) {
                // We can only deal with minor version 2 or lower.
                return false;
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // Error parsing cvcql version string.
            int logLevel = DebugFlags.logLevel;
            // Parse and index errors, for example from "x.1" or "1", both count as an unsupported
            // version.
            return false;
        }
        return true;
    }

}
