package com.welredor.android.rhinoengine

import java.util.concurrent.ThreadFactory

/**
 * Threads of the script engine: daemon threads, so an open engine doesn't keep the process alive.
 */
internal object ThreadFactories {
  /**
   * Every thread gets the same name, so engine threads can't be told apart by name.
   */
  val factory: ThreadFactory = ThreadFactory { runnable ->
    Thread(runnable, "welredor-engine").apply { isDaemon = true }
  }
}
