package androidx.media;

/** Keeps what a browser service sends for one load request (the class lets only its package create results). */
public class SentResult<T> extends MediaBrowserServiceCompat.Result<T> {
    public T sent;

    public SentResult() {
        super("test");
    }

    @Override
    void onResultSent(T result) {
        sent = result;
    }
}
