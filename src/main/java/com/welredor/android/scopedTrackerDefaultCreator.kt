package com.welredor.android

import app.internal.ClientEventTracker
import app.internal.PageviewSession
import app.internal.PageviewSessionImpl
import app.internal.ViewId
import com.welredor.android.event.api.model.ClientInfo
import io.reactivex.Single

/**
 * How trackers open their pageview session unless told otherwise.
 */
internal val scopedTrackerDefaultCreator: (
  Single<Boolean>,
  String,
  String,
  String,
  ClientInfo,
  ClientEventTracker,
  Single<Long>,
  ViewId,
  EventProperties,
  () -> Long
) -> PageviewSession = ::PageviewSessionImpl
