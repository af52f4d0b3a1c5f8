/*
 * Changes the list inside the LiveData in place, then reassigns it so that observers are notified.
 * clear does nothing when no list is set.
 */
package com.ad.core.utils.common.extension

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

@Keep
fun <T> MutableLiveData<MutableList<T>>.add(item: T) {
    value?.run {
        add(item)
        value = this
    } ?: run {
        value = mutableListOf(item)
    }
}

@Keep
fun <T> MutableLiveData<MutableList<T>>.clear() {
    value?.run {
        clear()
        value = this
    }
}
