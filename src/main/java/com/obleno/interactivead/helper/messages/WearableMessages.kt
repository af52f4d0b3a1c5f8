package com.obleno.interactivead.helper.messages

import android.os.Parcel
import android.os.Parcelable
import com.ad.core.wear.communication.WearableMessage

/*
 * The messages that a detector exchanges with its counterpart on a paired watch: to the watch, the
 * detector's name (and for speech its recognizer settings); from the watch, the detector's name and
 * what it detected or the error it met.
 */

class WearableMessageShakeToWatch(val detectorName: String?) : WearableMessage() {
    /**
     * The field order written here is the message format; the watch must read the fields in the
     * same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
    }
}

class WearableMessageTapTapToWatch(val detectorName: String?) : WearableMessage() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
    }
}

class WearableMessageSpeechToWatch(
    val detectorName: String?,
    val language: String? = null,
    val duration: Long = 0L,
    val silenceDuration: Long = -1L,
    val variableListening: Long = 0L,
    val ignoreSilenceDuration: Long = 0L
) : WearableMessage() {
    /**
     * Written as name and language, then four longs in declaration order. silenceDuration defaults
     * to -1, the other longs to 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(language)
        parcel.writeLong(duration)
        parcel.writeLong(silenceDuration)
        parcel.writeLong(variableListening)
        parcel.writeLong(ignoreSilenceDuration)
    }
}

class WearableMessageShakeFromWatch(val detectorName: String?, val errorMessage: String?) : WearableMessage() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(errorMessage)
    }

    /**
     * Named CREATOR so Parcelable finds the static CREATOR field it requires.
     */
    companion object CREATOR : Parcelable.Creator<WearableMessageShakeFromWatch> {
        /**
         * Reads in the order writeToParcel writes: name, then error message.
         */
        override fun createFromParcel(parcel: Parcel) = WearableMessageShakeFromWatch(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<WearableMessageShakeFromWatch?> = arrayOfNulls(size)
    }
}

class WearableMessageTapTapFromWatch(val detectorName: String?, val errorMessage: String?) : WearableMessage() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeString(errorMessage)
    }

    companion object CREATOR : Parcelable.Creator<WearableMessageTapTapFromWatch> {
        override fun createFromParcel(parcel: Parcel) = WearableMessageTapTapFromWatch(parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<WearableMessageTapTapFromWatch?> = arrayOfNulls(size)
    }
}

/**
 * The error is an int code here, unlike the String in the shake and tap-tap messages.
 */
class WearableMessageSpeechFromWatch(val detectorName: String?, val errorMessage: Int, val speechStringList: List<String>?) : WearableMessage() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detectorName)
        parcel.writeInt(errorMessage)
        // A null list is written as a length of -1, and createStringArrayList reads it back as
        // null.
        parcel.writeStringList(speechStringList)
    }

    companion object CREATOR : Parcelable.Creator<WearableMessageSpeechFromWatch> {
        override fun createFromParcel(parcel: Parcel) =
            WearableMessageSpeechFromWatch(parcel.readString(), parcel.readInt(), parcel.createStringArrayList())
        override fun newArray(size: Int): Array<WearableMessageSpeechFromWatch?> = arrayOfNulls(size)
    }
}
