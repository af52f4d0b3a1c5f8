/*
 * Looks up the device's advertising ID once, on an IO thread, as soon as the provider is
 * constructed, and publishes it as this provider's alias. If the user has limited ad tracking, the
 * alias is cleared instead of set. IO failures and Play Services being unavailable or repairable
 * are dropped silently. Any other error goes to reportError.
 */
package com.welredor.android.aaid

import alias.AliasProvider
import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * An [AliasProvider] that fetches the AAID provided by Google Play Services.
 */
@Keep
class AaidAliasProvider(private val context: Context) : AliasProvider("aaid") {

    init {
        // fromCallable waits until subscription to make the blocking lookup, and
        // subscribeOn(Schedulers.io()) keeps it off the constructing thread. As a result, the
        // alias is set or cleared some time after the constructor has returned.
        Single.fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = { error ->
                    when (error) {
                        is IOException,
                        is GooglePlayServicesNotAvailableException,
                        is GooglePlayServicesRepairableException -> {
                            // These failures are not reported.
                        }
                        else -> {
                            reportError(error)
                        }
                    }
                },
                onSuccess = {
                    if (it.isLimitAdTrackingEnabled) {
                        clearAlias()
                    } else {
                        setAlias(it.id)
                    }
                }
            )
    }

    companion object {
        private const val TAG = "aaid"
    }
}
