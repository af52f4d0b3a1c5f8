package result;

/**
 * Stand-in name of a client library's response wrapper that no registry serves under this package:
 * the served com.google.android.gms.common.api.Response, keeping its result where subclasses read it.
 */
public class ResultWrapper<R extends com.google.android.gms.common.api.Result>
        extends com.google.android.gms.common.api.Response<R> {
    protected R result;

    public ResultWrapper() {
    }

    public ResultWrapper(R result) {
        super(result);
        this.result = result;
    }
}
