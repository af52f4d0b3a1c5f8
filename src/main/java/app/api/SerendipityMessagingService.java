package app.api;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase messaging service: a new messaging token and each message's data go on to
 * the location SDK, which shows its own push messages.
 */
public class SerendipityMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        // The service can start with no activity running, so SerendipityManager.getInstance() must
        // already work in that state.
        SerendipityManager.getInstance().serendipity.onNewToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Only the data map is forwarded; the message's notification fields are not.
        SerendipityManager.getInstance().serendipity.onMessageReceived(remoteMessage.getData(), null);
    }
}
