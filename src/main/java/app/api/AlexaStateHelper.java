/*
 * Creates and checks a one-time state token for a linking round trip. generateState builds a
 * dot-separated value, stores its Base64 form in the app settings and returns it. validateState
 * later accepts a returned value only if it equals that stored copy and its embedded timestamp is
 * at most a minute old, so generateState and its settings save must come before the check.
 */
package app.api;

import android.util.Base64;

import com.bratebex.listen.controller.ListenMainApplication;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class AlexaStateHelper {

    public static String generateState() {
        // The parts are the word Android, the current millis and a UUID; a UUID has hyphens but no
        // dots, so a later split on dots gives exactly three parts with the timestamp in the
        // middle.
        String rawState = "Android." + System.currentTimeMillis() + "." + UUID.randomUUID().toString();
        String state = Base64.encodeToString(rawState.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        ListenMainApplication.getInstance().settings.set("alexa_state", state);
        ListenMainApplication.getInstance().settings.save();
        return state;
    }

    public static boolean validateState(String stateFromPartner) {
        String storedState = ListenMainApplication.getInstance().settings.getString("alexa_state");
        if (null == storedState) {
            return false;
        }
        // A null or different value fails here before any decoding is tried.
        if (!storedState.equals(stateFromPartner)) {
            return false;
        }

        try {
            byte[] decodedBytes = Base64.decode(stateFromPartner.getBytes(), Base64.DEFAULT);
            String decodedState = new String(decodedBytes, "UTF-8");
            String[] stateData = decodedState.split("\\.");
            if (stateData.length != 3) {
                return false;
            }
            long timeStamp = Long.parseLong(stateData[1]);
            // Example: a state made at 1,000,000 ms passes when checked at 1,045,000, with 45,000
            // elapsed, and fails at 1,061,000.
            if ((System.currentTimeMillis() - timeStamp) <= 60000) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }
}
