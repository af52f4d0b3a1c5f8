package com.welredor.android.common

import io.reactivex.Observable

/**
 * Pairs each value with the one before it; the first value's previous is null.
 */
fun <T : Any> Observable<T>.pairWithPrevious(): Observable<Pair<T?, T>> =
  scan(Pair<T?, T?>(null, null)) { (_, previous), next -> previous to next }
    .skip(1)
    .map { (previous, current) -> previous to current!! }
