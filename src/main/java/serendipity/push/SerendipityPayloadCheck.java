/*
 * Decides whether a push data map carries a Serendipity message: it needs a non-empty
 * "pinpoint.jsonBody" value that parses as a JSON object holding a "serendipity" key.
 */
package serendipity.push;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import common.DebugFlags;
import common.StringUtils;

public class SerendipityPayloadCheck {

	public static boolean isSerendipityPayload(Map<String, String> data) {

		if (StringUtils.isNotEmpty(data) && data.containsKey("pinpoint.jsonBody") ) {
			String pinpointJsonBody = data.get("pinpoint.jsonBody");
			if(StringUtils.isNotEmpty(pinpointJsonBody)){
				// JSON that fails to parse is caught here and the method returns false rather than
				// throwing.
				try {
					JSONObject jsonBody = new JSONObject(pinpointJsonBody);
					if (jsonBody.has("serendipity")) {
						return true;
					}
				} catch (JSONException e) {
					int logLevel = DebugFlags.logLevel;
				}
			}
		}

		return false;
	}

}
