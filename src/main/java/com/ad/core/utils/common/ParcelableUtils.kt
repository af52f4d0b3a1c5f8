/*
 * Converts a Parcelable to a byte array and back through a pooled Parcel, so an object can be
 * stored as bytes and rebuilt through its Creator.
 */
package com.ad.core.utils.common

import android.os.Parcel
import android.os.Parcelable

object ParcelableUtils {
    fun marshall(parcelable: Parcelable): ByteArray {
        var p = Parcel.obtain()
        parcelable.writeToParcel(p, 0)
        val bytes = p.marshall()
        p.recycle()
        return bytes
    }

    fun unmarshall(bytes: ByteArray): Parcel {
        var p = Parcel.obtain()
        p.unmarshall(bytes, 0, bytes.size)
        // Rewinds so the creator reads from the first byte; the returned Parcel is not recycled
        // here.
        p.setDataPosition(0)

        return p
    }

    fun <T : Parcelable> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        return creator.createFromParcel(unmarshall(bytes))
    }
}
