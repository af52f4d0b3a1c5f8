package com.welredor.android.metrics

/**
 * The engine's public functions whose call time is measured, by their metric label.
 */
enum class ApiFunction(val value: String) {
  /**
   * Metrics are labelled by value, not by the constant's name.
   */
  ADD_REACTION_SEGMENTS("add_reaction_segments"),
  TRACK("track"),
  TRACK_PAGE("track_page"),
  SET_IDENTITY("set_identity"),
  CURRENT_SEGMENTS("current_segments")
}
