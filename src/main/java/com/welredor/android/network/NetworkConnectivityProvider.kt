package com.welredor.android.network

import android.content.Context
import android.net.ConnectivityManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Whether the device is online: the state at start, then each change that [refresh] finds.
 */
class NetworkConnectivityProvider(private val context: Context) {

  data class Status(val available: Boolean)

  private val subject = BehaviorSubject.createDefault(Status(isConnected()))

  val observable: Observable<Status> get() = subject.distinctUntilChanged()

  fun refresh() = subject.onNext(Status(isConnected()))

  @Suppress("DEPRECATION")
  private fun isConnected(): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return manager?.activeNetworkInfo?.isConnected == true
  }
}
