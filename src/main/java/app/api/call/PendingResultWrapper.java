/*
 * Exposes a BasePendingResult through the OptionalPendingResult interface, passing each call
 * straight to the wrapped result; only get adds its own check, refusing to read a result that is
 * not ready yet.
 */
package app.api.call;

import com.google.android.gms.common.api.internal.BasePendingResult;

import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultTransform;
import com.google.android.gms.common.api.TransformedResult;

import java.util.concurrent.TimeUnit;

/**
 * A wrapper for {@link BasePendingResult} that shows only the {@link OptionalPendingResult}
 * interface to the outside world.
 *
 */
public final class PendingResultWrapper<R extends Result> extends OptionalPendingResult<R> {
  public final BasePendingResult<R> pendingResult;

  public PendingResultWrapper(PendingResult<R> basePendingResult) {
    // The cast throws ClassCastException when the given result is not a BasePendingResult, so only
    // those can be wrapped.
    pendingResult = (BasePendingResult<R>) basePendingResult;
  }

  @Override
  public final void setResultCallback(ResultCallback<? super R> callback) {
    pendingResult.setResultCallback(callback);
  }

  @Override
  public final void setResultCallback(
  		ResultCallback<? super R> callback,
  		long timeout,
      TimeUnit timeoutUnzit) {
    pendingResult.setResultCallback(callback, timeout, timeoutUnzit);
  }

  @Override
  public final void addStatusListener(PendingResult.StatusListener listener) {
    pendingResult.addStatusListener(listener);
  }

  @Override
  public final R await() {
    return pendingResult.await();
  }

  @Override
  public final R await(long timeout, TimeUnit unit) {
    return pendingResult.await(timeout, unit);
  }

  @Override
  public final void cancel() {
    pendingResult.cancel();
  }

  @Override
  public final R get() {
    // get must not block: it throws IllegalStateException unless isReady is true, so callers check
    // isDone first.
    if (!pendingResult.isReady()) {
      throw new IllegalStateException("Result is not available. Check that isDone() returns true before calling get().");
    }

    // With the result already set, a zero-millisecond await returns it at once rather than
    // waiting.
    return pendingResult.await(0, TimeUnit.MILLISECONDS);
  }

  @Override
  public final boolean isCanceled() {
    return pendingResult.isCanceled();
  }

  @Override
  public final boolean isDone() {
    // isDone reports isReady, the same test get uses, so when isDone returns true the check in get
    // passes.
    return pendingResult.isReady();
  }

  @Override
  public final <S extends Result> TransformedResult<S> then(ResultTransform<? super R, ? extends S> onSuccessMapper) {
    return pendingResult.then(onSuccessMapper);
  }
}
