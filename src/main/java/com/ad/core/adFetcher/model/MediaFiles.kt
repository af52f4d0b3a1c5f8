package com.ad.core.adFetcher.model

// Data class representing the <MediaFiles> container
data class MediaFiles @JvmOverloads constructor(
    var mediaFileList: MutableList<MediaFile> = mutableListOf(),
    var mezzanineList: MutableList<Mezzanine>? = null,
    var interactiveCreativeFileList: MutableList<InteractiveCreativeFile>? = null,
    var closedCaptionFileList: MutableList<ClosedCaptionFile>? = null,
    override var xmlString: String? = null
) : VastDataClassInterface
