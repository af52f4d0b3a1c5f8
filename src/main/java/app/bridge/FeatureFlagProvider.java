/*
 * Holds a shared singleton that supplies a StringProviderHolder. The constructor passes a
 * DefaultStringProviderHolder through a_2.zzb and then a_2.zza, and get delegates to the resulting
 * supplier.
 */
package app.bridge;

public final class FeatureFlagProvider implements ValueSupplier<StringProviderHolder> {
  public static final FeatureFlagProvider INSTANCE = new FeatureFlagProvider();
  
  public final ValueSupplier<StringProviderHolder> supplier;
  
  public FeatureFlagProvider() {
    ValueSupplier source = com.google.android.gms.internal.measurement.a_2.zzb(new DefaultStringProviderHolder());
    supplier = com.google.android.gms.internal.measurement.a_2.zza(source);
  }
  
  /**
   * Static shortcut that asks the singleton's current holder whether it is enabled.
   */
  public static boolean isEnabled() {
    return INSTANCE.get().isEnabled();
  }
  
  @Override
  public final StringProviderHolder get() {
    return supplier.get();
  }
}
