package com.welredor.android.engine.model

/**
 * What the scripts know of the user beside the events: the session, the view, third-party data
 * and segments (by source, then segment) and lookalike model weights (by model, then source).
 */
data class Environment(
  val sessionId: String? = null,
  val viewId: String? = null,
  val thirdParty: Map<String, Map<String, Boolean>>? = null,
  val lookalike: Map<String, Map<String, Map<String, Double>>>? = null
)
