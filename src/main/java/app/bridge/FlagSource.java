/*
 * Declares two boolean queries on a flag source: whether it is required and whether it is enabled.
 */
package app.bridge;

public interface FlagSource {
  boolean isRequired();
  
  boolean isEnabled();
}
