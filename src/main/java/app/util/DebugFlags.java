package app.util;

/** The SDK's debug levels under the name that the event and POI tasks import; see common.DebugFlags. */
public class DebugFlags extends common.DebugFlags {
}
