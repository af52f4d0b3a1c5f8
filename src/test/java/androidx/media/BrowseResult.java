package androidx.media;

/** A browse request's answer as a test sees it: what the service sends (Result's hook is package-private). */
public class BrowseResult<T> extends MediaBrowserServiceCompat.Result<T> {
    /**
     * Volatile so the test thread sees a result sent from another thread.
     */
    public volatile T sent;

    public BrowseResult() {
        super("test");
    }

    /**
     * This package lets the class override Result's package-private hook.
     */
    @Override
    void onResultSent(T result) {
        sent = result;
    }
}
