package com.welredor.android.engine.model

/**
 * Lookalike models for the user: each model id with its weights.
 */
data class LookalikeData(val models: List<LookalikeModel> = emptyList()) {
  /**
   * Neither field has a default, so every model must carry both an id and weights.
   */
  data class LookalikeModel(val id: String, val weights: Map<String, Double>)
}
