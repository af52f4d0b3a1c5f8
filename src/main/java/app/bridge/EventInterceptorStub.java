/*
 * Adapts an EventInterceptor to EventStubBase: each forwarded event goes straight to
 * interceptEvent with its arguments unchanged.
 */
package app.bridge;

import android.os.Bundle;

import app.measurement.EventInterceptor;

public final class EventInterceptorStub extends EventStubBase {
  public final EventInterceptor interceptor;

  public EventInterceptorStub(EventInterceptor interceptor) {
    this.interceptor = interceptor;
  }

  /**
   * Uses the identity hash of the wrapped interceptor, so two stubs around the same interceptor
   * report the same value.
   */
  @Override
  public final int getIdentityHash() {
    return System.identityHashCode(interceptor);
  }

  @Override
  public final void forwardEvent(String name, String origin, Bundle params, long timestamp) {
    interceptor.interceptEvent(name, origin, params, timestamp);
  }
}
