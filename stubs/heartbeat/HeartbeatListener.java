package heartbeat;

/**
 * Stand-in for the heartbeat consumers that firebase.registrar.ComponentFactory collects from its
 * container; no member is called.
 */
public interface HeartbeatListener {
}
