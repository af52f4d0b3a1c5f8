package com.welredor.android.network

import android.content.Context
import android.net.ConnectivityManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * Whether the device is online: the state at start, then each change that [refresh] finds.
 */
class NetworkConnectivityProvider(private val context: Context) {

  enum class Status(val available: Boolean) { CONNECTED(true), NOT_CONNECTED(false) }

  /**
   * The status is read once here. Later changes show up only when refresh is called.
   */
  private val subject = BehaviorSubject.createDefault(status())

  /**
   * A refresh that finds the same status emits nothing.
   */
  val observable: Observable<Status> get() = subject.distinctUntilChanged()

  fun refresh() = subject.onNext(status())

  private fun status() = if (isConnected()) Status.CONNECTED else Status.NOT_CONNECTED

  @Suppress("DEPRECATION")
  private fun isConnected(): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    // A missing service or no active network counts as not connected.
    return manager?.activeNetworkInfo?.isConnected == true
  }
}
