package token;

import java.io.IOException;

import re.i_2;

/**
 * Supplies a messaging token, lets callers delete it, and notifies registered listeners whenever
 * it changes.
 */
public interface TokenProvider {
    void deleteToken(String address, String apiKey) throws IOException;

    i_2<String> getTokenTask();

    String getId();

    String getToken();

    /**
     * Callback invoked with the replacement token each time a new one is issued.
     */
    interface TokenListener {
        void onNewToken(String newToken);
    }

    void addNewTokenListener(TokenListener listener);
}
