package app.playback;

/**
 * Interface to handle URL decoration of templated URLs
 *
 */

public interface UrlDecorationListener {

    /**
     * Called with the final live URL once decoration is done.
     */
    void onLiveUrlDecorated(String url);

    /**
     * Called with the final on demand URL once decoration is done.
     */
    void onOnDemandUrlDecorated(String url);

}
