/*
 * Holds an ad request: a parsed URI, an optional nonce handler and an analytics lifecycle built
 * from optional custom data. Callers chain the Builder's setters and then call build, which passes
 * the values to the private constructor. That constructor parses the string into a Uri. The public
 * constructor leaves uri and palNonceHandler null.
 */
package com.ad.core.adFetcher

import android.net.Uri

import com.ad.core.palSdk.PalNonceHandlerInterface
import com.obleno.common.SDKError
import com.obleno.common.analytics.AnalyticsCustomData
import com.obleno.common.analytics.AnalyticsLifecycle

open class AdRequest(analyticsCustomDataOrNull: AnalyticsCustomData? = null) {

    /**
     * Built from the custom data given to the primary constructor, so data set on the Builder
     * reaches it through the private constructor's delegation.
     */
    internal val analyticsLifecycle: AnalyticsLifecycle = AnalyticsLifecycle(analyticsCustomDataOrNull)
    var uri: Uri? = null
    var palNonceHandler: PalNonceHandlerInterface? = null

    private constructor(
        urlString: String,
        analyticsCustomDataOrNull: AnalyticsCustomData?,
        palNonceHandlerOrNull: PalNonceHandlerInterface?
    ) : this(analyticsCustomDataOrNull) {
        uri = Uri.parse(urlString)
        palNonceHandler = palNonceHandlerOrNull
    }

    class Builder {
        var urlString: String? = null
            private set
        var analyticsCustomData: AnalyticsCustomData? = null
            private set
        var palNonceHandler: PalNonceHandlerInterface? = null
            private set

        fun withUrlString(urlString: String): Builder {
            this.urlString = urlString
            return this
        }

        fun withAnalyticsCustomData(analyticsCustomData: AnalyticsCustomData?): Builder {
            this.analyticsCustomData = analyticsCustomData
            return this
        }

        fun withNonceHandler(palNonceHandler: PalNonceHandlerInterface): Builder {
            this.palNonceHandler = palNonceHandler
            return this
        }

        /**
         * Only urlString is required: without withUrlString, build throws a MISSING_URL error,
         * while null custom data and a null handler pass through.
         */
        fun build(): AdRequest {
            return AdRequest(
                urlString ?: throw SDKError.buildSdkError(SDKError.SDKErrorCode.MISSING_URL),
                analyticsCustomData, palNonceHandler
            )
        }
    }
}
