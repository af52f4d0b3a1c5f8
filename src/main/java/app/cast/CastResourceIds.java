/*
 * Holds one fixed integer resource id, set once in a static initializer.
 */
package app.cast;

public final class CastResourceIds {
  public static final int cast_libraries_material_featurehighlight_pulse_base_alpha;

  static {
    cast_libraries_material_featurehighlight_pulse_base_alpha = 2131427335;
  }
}
