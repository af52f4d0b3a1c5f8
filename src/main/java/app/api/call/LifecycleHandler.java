package app.api.call;

/** The lifecycle of the screen a client is tied to, told on start and stop. */
public interface LifecycleHandler {
}
