/*
 * Adapts an EventListener to EventStubBase, passing each forwarded event's name, origin,
 * parameters and timestamp unchanged to onEvent.
 */
package app.bridge;

import android.os.Bundle;

import app.measurement.EventListener;

public final class EventListenerStub extends EventStubBase {
  public final EventListener listener;
  
  public EventListenerStub(EventListener listener) {
    this.listener = listener;
  }
  
  /**
   * Uses the listener's identity hash rather than the stub's, so stubs wrapping one listener
   * report the same value.
   */
  @Override
  public final int getIdentityHash() {
    return System.identityHashCode(listener);
  }
  
  @Override
  public final void forwardEvent(String name, String origin, Bundle params, long timestamp) {
    listener.onEvent(name, origin, params, timestamp);
  }
}
