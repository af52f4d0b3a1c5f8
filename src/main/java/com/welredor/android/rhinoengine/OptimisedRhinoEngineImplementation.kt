package com.welredor.android.rhinoengine

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import welredor.engine.EngineTracker

/**
 * The same engine with Rhino compiling the scripts to classes instead of interpreting them.
 */
internal class OptimisedRhinoEngineImplementation(engineTracker: EngineTracker?) :
  RhinoEngineImplementation(
    engineTracker,
    Moshi.Builder().add(KotlinJsonAdapterFactory()).build(),
    9
  )
