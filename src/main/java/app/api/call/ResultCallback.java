package app.api.call;

import com.google.android.gms.common.api.internal.BaseImplementation;

/** Receives the result of an api call, or the status it failed with. */
public interface ResultCallback<R> extends BaseImplementation.ResultHolder<R> {
}
