/*
 * Creates query engines, picking at random on each call between the optimised engine and the
 * Moshi-based engine. Also supplies one shared scheduler backed by a single worker thread.
 */
package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import kotlin.random.Random
import welredor.engine.EngineFactory
import welredor.engine.EngineTracker
import welredor.engine.QueryEngine
import java.util.concurrent.Executors
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class RhinoEngineFactory(
  private val moshi: Moshi,
  private val tracker: EngineTracker? = null
) : EngineFactory {
  /**
   * The executor is built on the first scheduler() call, and every later call reuses it.
   */
  private val schedulerLazy: Lazy<Scheduler> = lazy {
    Schedulers.from(Executors.newSingleThreadExecutor(ThreadFactories.factory))
  }

  override fun scheduler(): Scheduler = schedulerLazy.value

  override val engineTracker: EngineTracker? get() = tracker

  override fun create(percentage: Int): QueryEngine {
    // nextInt returns 0 to 98, so percentage 0 always gives the Moshi-based engine and 99 or more
    // always gives the optimised one.
    return if (Random.nextInt(0, 99) < percentage) {
      OptimisedRhinoEngineImplementation(engineTracker)
    } else {
      RhinoEngineImplementation(engineTracker, moshi)
    }
  }

  companion object
}
