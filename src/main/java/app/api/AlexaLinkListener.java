/*
 * Callbacks for a link operation's loading, success and failure outcomes.
 */
package app.api;

public interface AlexaLinkListener {
    void onAlexaLinkLoading();
    void onAlexaLinkSuccess();
    void onAlexaLinkFailure(Exception e);
}
