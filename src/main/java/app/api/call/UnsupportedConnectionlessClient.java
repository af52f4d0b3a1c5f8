/*
 * Connectionless client that forwards enqueue to the GoogleApi's doRead and execute to doWrite,
 * and takes its context and looper from the same GoogleApi; lifecycle start and stop do nothing.
 */
package app.api.call;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import com.google.android.gms.common.api.Result;

/**
 * A connectionless client that hands every enqueued or executed call straight to its
 * {@link GoogleApi}.
 */
public final class UnsupportedConnectionlessClient<O extends Api.ApiOptions>
    extends ConnectionlessOperation {
  /**
   * NotOnlyInitialized tells the Checker Framework's initialization checker that the stored
   * GoogleApi may not be fully initialized when it is passed in.
   */
  @NotOnlyInitialized
  public final GoogleApi<O> builder;

  public UnsupportedConnectionlessClient(GoogleApi<O> builder) {
    super(
	"Method is not supported by connectionless client. APIs supporting connectionless client must not call this method.");

    this.builder = builder;
  }

  @Override
  public final void onStopLifecycle(LifecycleHandler manager) {}

  @Override
  public final void onStartLifecycle(LifecycleHandler manager) {}

  @Override
  public final <A extends Api.AnyClient, R extends Result, T extends com.google.android.gms.common.api.internal.a_2<R, A>> T enqueue(T call) {
    return builder.doRead(call);
  }

  @Override
  public final <A extends Api.AnyClient, T extends com.google.android.gms.common.api.internal.a_2<? extends Result, A>> T execute(T call) {
    return builder.doWrite(call);
  }

  @Override
  public final Context getContext() {
    // The context returned is the GoogleApi's application context, not an activity context.
    return builder.getApplicationContext();
  }

  @Override
  public final Looper getLooper() {
    return builder.getLooper();
  }
}
