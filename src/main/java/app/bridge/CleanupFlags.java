/*
 * Exposes one boolean flag, created once in the static initializer with a default of false.
 * isCleanupOnExit returns the flag's current value on each call.
 */
package app.bridge;

public final class CleanupFlags implements CleanupConfig {
  public static final Flag<Boolean> CLEANUP_ON_EXIT_FLAG;
  
  static {
    CLEANUP_ON_EXIT_FLAG = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).createBoolean("measurement.scheduler.task_thread.cleanup_on_exit", false);
  }
  
  @Override
  public final boolean isCleanupOnExit() {
    return CLEANUP_ON_EXIT_FLAG.get().booleanValue();
  }
}
