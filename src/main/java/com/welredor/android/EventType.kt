package com.welredor.android

/**
 * Where an event goes: SERVER_SIDE events are stored, sent and run through the scripts;
 * EDGE_ONLY events only run through the scripts on the device.
 */
enum class EventType {
  SERVER_SIDE,
  /**
   * EDGE_ONLY events are never written to the event store, so they are never published.
   */
  EDGE_ONLY
}
