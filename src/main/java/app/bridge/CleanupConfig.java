package app.bridge;

/** Whether the scheduler's task thread cleans up when it exits. */
public interface CleanupConfig {
    boolean isCleanupOnExit();
}
