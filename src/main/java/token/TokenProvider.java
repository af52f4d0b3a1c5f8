/*
 * Defines a token source that fetches, deletes and identifies the current token, offers it as a
 * Task, and notifies listeners of new tokens.
 */
package token;

import java.io.IOException;

import com.google.android.gms.tasks.Task;

public interface TokenProvider {
    void deleteToken(String address, String apiKey) throws IOException;

    Task<String> getTokenTask();

    String getId();

    String getToken();

    interface TokenListener {
        void onNewToken(String newToken);
    }

    void addNewTokenListener(TokenListener listener);
}
