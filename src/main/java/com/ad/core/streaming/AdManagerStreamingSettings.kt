/*
 * Holds the ad player, optional video view id, and the enqueue and DVR flags, built through a
 * nested fluent builder whose setters each return the builder. The builder keeps DVR and enqueue
 * exclusive: turning DVR on clears enqueue, and build passes false for enqueue whenever DVR is on.
 * So enqueueEnabled(true) called after dvrEnabled(true) still yields enqueue off.
 */
package com.ad.core.streaming

import com.obleno.common.AdPlayer

class AdManagerStreamingSettings(val adPlayerInstance: AdPlayer?, val enqueueEnabled: Boolean, val videoViewId:Int?, val dvrEnabled:Boolean) {

    class Builder {
        var adPlayerInstance: AdPlayer? = null
            private set
        var enqueueEnabled:Boolean = false
            private set
        var videoViewId: Int? = null
            private set
        var dvrEnabled:Boolean = false
            private set

        fun build() =
            AdManagerStreamingSettings(
                adPlayerInstance,
                if(dvrEnabled){false}else{enqueueEnabled}, videoViewId, dvrEnabled
            )

        fun adPlayerInstance(adsPlayerInstance: AdPlayer) =
            apply {
                adPlayerInstance = adsPlayerInstance
            }

        fun enqueueEnabled(enqueueEnabled: Boolean) =
            apply {
                this.enqueueEnabled = enqueueEnabled
            }

        fun videoViewId(vid:Int) = apply {
            this.videoViewId = vid
        }

        fun dvrEnabled(dvrEnabled:Boolean) = apply {
            this.dvrEnabled = dvrEnabled
            if(dvrEnabled){
                println("AdManagerStreamingSettings: enqueue is disabled automatically when dvr functionality is enabled")
                // This reset only covers enqueue being set before DVR; build repeats the check for
                // the reverse order.
                this.enqueueEnabled = false
            }
        }
    }

    override fun toString(): String {
        // dvrEnabled is left out of this text.
        return "AdManagerStreamingSettings (adPlayerInstance = $adPlayerInstance, enqueueEnabled = $enqueueEnabled, videoViewId = $videoViewId)"
    }
}
