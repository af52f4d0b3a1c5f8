/*
 * Holds one media file's text value and attributes in mutable fields, each with a default, so an
 * instance can start empty and be filled one field at a time.
 */
package com.ad.core.adFetcher.model

data class MediaFile @JvmOverloads constructor(
    var value: String = "",
    var delivery: String = "",
    var type: String = "",
    var width: Int? = null,
    var height: Int? = null,
    var codec: String? = null,
    var id: String? = null,
    var bitrate: Int? = null,
    var minBitrate: Int? = null,
    var maxBitrate: Int? = null,
    var scalable: Boolean? = null,
    var maintainAspectRatio: Boolean? = null,
    var apiFramework: String? = null,
    var fileSize: Int? = null,
    var mediaType: String? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
