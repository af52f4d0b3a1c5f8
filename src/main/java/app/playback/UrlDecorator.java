/*
 * Turns templated live and on-demand URLs into decorated ones, which are returned through the
 * listener's matching callback.
 */
package app.playback;

/**
 * Interface to decorate templated urls
 *
 */
public interface UrlDecorator {
    void decorateLiveUrl(String url, UrlDecorationListener urlDecorationListener);
    void decorateOnDemandUrl(String urlTemplate, UrlDecorationListener urlDecorationListener);
}
