package com.ad.core.adFetcher.model

/** A <Verification> of AdVerifications: the vendor's scripts, parameters and trackings. */
data class Verification @JvmOverloads constructor(
    var vendor: String? = null,
    var javaScriptResources: MutableList<JavaScriptResource>? = null,
    var executableResources: MutableList<ExecutableResource>? = null,
    var trackingEvents: MutableList<TrackingVerification>? = null,
    var verificationParameters: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
