package app.api.call;

import com.google.android.gms.common.api.Status;

/**
 * Adapts a result callback: each Status received is passed to the held config.
 */
public class StatusResultCallback extends BrandFragment.Callback {
    public final Config<Status> callback;

    public StatusResultCallback(Config<Status> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Status status) {
        this.callback.setResult(status);
    }
}
