package com.obleno.common.analytics

/** Parameters that the integrator adds to every analytics event of an ad request or ad break. */
class AnalyticsCustomData @JvmOverloads constructor(val params: Map<String, Any> = emptyMap()) {
    /**
     * A null source gives empty params; toMap copies the map into a new one.
     */
    constructor(other: AnalyticsCustomData?) : this(other?.params?.toMap() ?: emptyMap())
}
