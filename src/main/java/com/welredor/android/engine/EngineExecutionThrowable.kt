package com.welredor.android.engine

/**
 * A failure of the script engine while it evaluated [js].
 */
class EngineExecutionThrowable(val js: String, cause: Throwable) :
  Throwable("Error executing javascript: ${js.take(200)}", cause)
