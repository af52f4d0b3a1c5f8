/*
 * Builds a view of one resolved ad out of an inline ad and its wrapper chain, choosing the media
 * file to play and the companion to show. Construction runs the media selection and then the
 * companion selection, and each stores its choice in the privately set properties that the getters
 * read from. Assigning assetQuality runs the media selection again, while the companion choice is
 * made once and changes later only through addAdCompanion. Lists such as impressions, errors,
 * extensions and verifications are gathered on each read, inline ad first and then each wrapper in
 * list order.
 */
package com.ad.core.adBaseManager.internal

import android.util.Patterns
import app.webview.CompanionManagerAccess
import com.ad.core.AdSDK
import com.ad.core.adBaseManager.AdFormat
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.AdParameters
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.CompanionVast
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.CreativeExtension
import com.ad.core.adFetcher.model.Impression
import com.ad.core.adFetcher.model.MediaFile
import com.ad.core.adFetcher.model.Pricing
import com.ad.core.adFetcher.model.Tracking
import com.ad.core.adFetcher.model.VastExtension
import com.ad.core.adFetcher.model.Verification
import com.ad.core.cache.AssetQuality
import com.ad.core.companion.CompanionResourceType
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.phone.InternetConnectionType
import com.ad.core.utils.phone.UtilsPhone

internal class AdDataImpl(
    id: String? = null,
    override val inlineAd: Ad,
    override val wrapperAds: List<Ad>,
): AdDataForModules {

    companion object {

        /**
         * Bitrates from 0 up to, but not including, the CEL_2_75G average speed count as LOW; the
         * next range, up to the CEL_3_5G speed, counts as MEDIUM. With speeds of 100 and 500, a
         * bitrate of 99 is LOW, 100 is MEDIUM and 500 is HIGH.
         */
        private val RANGE_LOW_QUALITY = 0 until InternetConnectionType.CEL_2_75G.averageDownloadSpeed
        private val RANGE_MID_QUALITY =
            InternetConnectionType.CEL_2_75G.averageDownloadSpeed until InternetConnectionType.CEL_3_5G.averageDownloadSpeed

    }

    override val adFormat: AdFormat = AdFormat.NORMAL

    /**
     * When the inline ad has no pricing, the wrappers are scanned in order and the last one that
     * has pricing wins, because each later match overwrites foundPricing; with no pricing anywhere
     * the result is null.
     */
    override val pricing: Pricing? = if (inlineAd.inLine?.pricing != null) {
        inlineAd.inLine?.pricing
    } else {
        var foundPricing: Pricing? = null
        wrapperAds.forEach { ad ->
            if (ad.wrapper?.pricing != null) {
                foundPricing = ad.wrapper?.pricing
            }
        }
        foundPricing
    }

    /**
     * The media fields below are written only by the selection methods, so they stay consistent
     * with each other; a maintainer changing one must change the others in the same places.
     */
    override var selectedMediaFile: MediaFile? = null
        private set

    override var hasFoundMediaFile: Boolean = false
        private set

    override var adParametersString: String? = null
        private set

    override var companionResource: String? = null
        private set

    override var companionResourceType: CompanionResourceType? = null
        private set

    override var isExtension: Boolean = false
        private set

    override var selectedCompanionVast: CompanionVast? = null
        private set

    override var selectedCreativeForCompanion: Creative? = null
        private set

    /**
     * Every assignment, even of the same value, clears and redoes the media selection. The initial
     * value does not go through this setter, which is why init calls the selection itself.
     */
    override var assetQuality: AssetQuality = AssetQuality.HIGH
        set(value) {
            field = value
            selectMediaUrlByAssetQuality()
        }

    override var duration: Double? = null
        private set

    /**
     * The constructor value is only a starting value; because the property is a var, it can be
     * replaced after construction.
     */
    override var id: String? = id

    override var hasFoundCompanion: Boolean = false
        private set

    override var mediaUrlString: String? = null
        private set

    override var selectedCreativeForMediaUrl: Creative? = null
        private set

    /**
     * Placed after every property declaration, so all backing fields are initialized before the
     * selections write to them; moving this block higher would let later initializers overwrite
     * the results.
     */
    init {
        selectMediaUrlByAssetQuality()
        selectCompanionAd()
    }

    /**
     * Searches creatives, then their companions, in order for the first non-empty HTML resource.
     * The hasFoundCompanion checks after each inner loop carry the break out through the nested
     * loops, because a break inside a let lambda only ends the innermost for.
     */
    private fun getFirstHtmlResource(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companionVast in companionList) {
                    companionVast.htmlResources?.let { htmlResources ->
                        for (resource in htmlResources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.HTML
                                selectedCompanionVast = companionVast
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                break
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }
                }
            }

            if (hasFoundCompanion) {
                break
            }
        }
    }

    /**
     * Same search as getFirstHtmlResource, but it looks only at iframe resources.
     */
    private fun getFirstIFrame(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companionVast in companionList) {
                    companionVast.iFrameResources?.let { iFrameResources ->
                        for (resource in iFrameResources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.IFRAME
                                selectedCompanionVast = companionVast
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                break
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }
                }
            }

            if (hasFoundCompanion) {
                break
            }
        }
    }

    /**
     * Checks each companion for HTML, then iframe, then static resources before moving to the next
     * companion. So within one companion HTML wins, but an earlier companion with only a static
     * image wins over a later one with HTML.
     */
    private fun getFirstResourceAvailable(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companionVast in companionList) {
                    companionVast.htmlResources?.let { htmlResources ->
                        for (resource in htmlResources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.HTML
                                selectedCompanionVast = companionVast
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                break
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }

                    companionVast.iFrameResources?.let { iFrameResources ->
                        for (resource in iFrameResources) {
                            if (resource.isNotEmpty()) {
                                companionResource = resource
                                companionResourceType = CompanionResourceType.IFRAME
                                selectedCompanionVast = companionVast
                                selectedCreativeForCompanion = creative
                                hasFoundCompanion = true
                                break
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }

                    companionVast.staticResources?.let { staticResources ->
                        for (resource in staticResources) {
                            // Static entries without a value are skipped, and an exception from
                            // the URI check only skips that entry instead of ending the search.
                            val safeValue: String = resource.value ?: continue

                            try {
                                if (isAValidUri(safeValue)) {
                                    companionResource = safeValue
                                    companionResourceType = CompanionResourceType.STATIC
                                    selectedCompanionVast = companionVast
                                    selectedCreativeForCompanion = creative
                                    hasFoundCompanion = true
                                    break
                                }
                            } catch (e: Exception) {
                                continue
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }
                }
            }

            if (hasFoundCompanion) {
                break
            }
        }
    }

    /**
     * Unlike HTML and iframe text, a static resource is taken only if its value passes
     * isAValidUri.
     */
    private fun getFirstStaticResource(creatives: List<Creative>) {
        for (creative in creatives) {
            creative.companionAds?.companionList?.let { companionList ->
                for (companionVast in companionList) {
                    companionVast.staticResources?.let { staticResources ->
                        for (resource in staticResources) {
                            val safeValue: String = resource.value ?: continue

                            try {
                                if (isAValidUri(safeValue)) {
                                    companionResource = safeValue
                                    companionResourceType = CompanionResourceType.STATIC
                                    selectedCompanionVast = companionVast
                                    selectedCreativeForCompanion = creative
                                    hasFoundCompanion = true
                                    break
                                }
                            } catch (e: Exception) {
                                continue
                            }
                        }
                    }

                    if (hasFoundCompanion) {
                        break
                    }
                }
            }

            if (hasFoundCompanion) {
                break
            }
        }
    }

    /**
     * A null bitrate reaches this as 0 and is rated LOW; a negative bitrate is in neither range
     * and is rated HIGH.
     */
    private fun getQualityFromBitRate(bitrate: Int): AssetQuality =
        when {
            RANGE_LOW_QUALITY.contains(bitrate) -> AssetQuality.LOW
            RANGE_MID_QUALITY.contains(bitrate) -> AssetQuality.MEDIUM
            else -> AssetQuality.HIGH
        }

    private fun isAValidUri(uriString: String): Boolean =
        Patterns.WEB_URL.matcher(uriString).matches() ||
            uriString.startsWith("assets://") ||
            uriString.startsWith("file://") ||
            isLocalFile(uriString)

    private fun isLocalFile(uriPath: String): Boolean {
        // With no application context there is no directory to compare against, so the path counts
        // as not local.
        val primaryCacheDirectory = AdSDK.applicationContext?.let { it.filesDir.path }

        if (primaryCacheDirectory != null && uriPath.startsWith(primaryCacheDirectory)) {
            return true
        }

        return false
    }

    private fun selectCompanionAd() {
        // 0. Eleva todos los companions en una sola lista
        val allCreatives = mutableListOf<Creative>()

        // Inline creatives come first and wrapper creatives follow in wrapper order, so the
        // searches prefer the inline ad's companions.
        inlineAd.inLine?.creatives?.let { allCreatives.addAll(it) }
        wrapperAds.forEach { wrapperAd ->
            wrapperAd.wrapper?.creatives?.let { allCreatives.addAll(it) }
        }

        // 1. Si hay companion preferido, lo selecciona
        when(CompanionManagerAccess.companionManager.options.preferredResourceType) {
            // A preferred type of null or any other value matches the empty branch, and the code
            // goes straight to the general search.
            CompanionResourceType.STATIC -> getFirstStaticResource(allCreatives)
            CompanionResourceType.HTML -> getFirstHtmlResource(allCreatives)
            CompanionResourceType.IFRAME -> getFirstIFrame(allCreatives)
            else -> {}
        }

        // The general search runs only when the preferred type found nothing, so that it cannot
        // replace a preferred match.
        if (hasFoundCompanion) {
            return
        }

        // 2. Si no hay companion preferido, selecciona el primer companion disponible
        getFirstResourceAvailable(allCreatives)
    }

    /**
     * Fallback that takes the first file with a valid URI in a linear creative that has a
     * duration. A missing duration skips that file through continue, leaving the fields set before
     * it unchanged.
     */
    private fun selectFirstValidMediaUrl() {
        inlineAd.inLine?.creatives?.let { creatives ->
            for (creative in creatives) {
                creative.linear?.let { linear ->
                    linear.mediaFiles?.mediaFileList?.let { mediaFileList ->
                        for (mediaFile in mediaFileList) {
                            try {
                                if (isAValidUri(mediaFile.value)) {
                                    duration = linear.duration ?: continue
                                    mediaUrlString = mediaFile.value
                                    adParametersString = linear.adParameters?.value
                                    selectedMediaFile = mediaFile
                                    selectedCreativeForMediaUrl = creative
                                    hasFoundMediaFile = true
                                    break
                                }
                            } catch (e: Exception) {
                                continue
                            }
                        }
                    }
                }

                if (hasFoundMediaFile) {
                    break
                }
            }
        }
    }

    /**
     * Sorts by bitrate from high to low and takes the highest bitrate that fits the connection's
     * average speed; when none fits, it takes the highest bitrate overall.
     */
    private fun selectMediaFileByBitrateForConnectionType(mediaFiles: List<MediaFile>, internetConnectionType: InternetConnectionType): MediaFile? =
        mediaFiles
            .sortedByDescending { it.bitrate ?: 0 }
            .let { sortedFiles ->
                sortedFiles.firstOrNull { it.bitrate ?: 0 <= internetConnectionType.averageDownloadSpeed }
                    ?: sortedFiles.firstOrNull()
            }

    private fun selectMediaFileByInternetConnectionType(mediaFiles: List<MediaFile>): MediaFile? {
        // Without an application context the connection type is UNKNOWN, and the selection
        // continues with that type's speed and resolution values.
        val internetConnectionType = AdSDK.applicationContext
            ?.let(InternetConnectionType.Companion::getCurrentInternetConnectionType)
            ?: InternetConnectionType.UNKNOWN

        println("AdDataImpl::selectMediaFileByInternetConnectionType: internetConnectionType = $internetConnectionType")

        // The resolution is the smaller side, so 1280x720 counts as 720 and is kept only if the
        // connection's preferred resolution is at least 720. Files missing either dimension give 0
        // and are dropped.
        val sameResolution = mediaFiles
            .mapNotNull { mediaFile ->
                val resolution = minOf(mediaFile.width ?: 0, mediaFile.height ?: 0)
                return@mapNotNull if (resolution > 0 && resolution <= internetConnectionType.preferredVideoResolution) {
                    mediaFile
                } else {
                    null
                }
            }

        // Files of a suitable size are preferred; only when none qualifies does the bitrate rule
        // run over every valid file.
        return if (sameResolution.isNotEmpty()) {
            selectMediaFileByResolutionAndBitrateForConnectionType(sameResolution, internetConnectionType)
        } else {
            selectMediaFileByBitrateForConnectionType(mediaFiles, internetConnectionType)
        }
    }

    /**
     * Applies the same highest-fitting-bitrate rule as selectMediaFileByBitrateForConnectionType,
     * but only to the files that passed the resolution filter.
     */
    private fun selectMediaFileByResolutionAndBitrateForConnectionType(resolutionMatches: List<MediaFile>, internetConnectionType: InternetConnectionType): MediaFile? =
        resolutionMatches
            .sortedByDescending { it.bitrate ?: 0 }
            .let { sortedFiles ->
                sortedFiles.firstOrNull { (it.bitrate ?: 0) <= (internetConnectionType.averageDownloadSpeed) }
                    ?: sortedFiles.firstOrNull()
            }

    /**
     * Takes the highest-bitrate file whose bitrate falls in the range of the chosen quality. With
     * none, it returns the last file in the original input order, not the lowest bitrate. The
     * caller passes a non-empty list, so last() has an element to return.
     */
    private fun selectMediaFileForNonAutoAssetQuality(mediaFiles: List<MediaFile>): MediaFile? =
        mediaFiles
            .sortedByDescending { it.bitrate ?: 0 }
            .firstOrNull { getQualityFromBitRate(it.bitrate ?: 0) == assetQuality}
            ?: mediaFiles.last()

    private fun selectMediaUrlByAssetQuality() {
        // Clearing first means that a new quality that finds nothing leaves no stale file from the
        // earlier choice.
        duration = null
        mediaUrlString = null
        adParametersString = null
        selectedMediaFile = null
        selectedCreativeForMediaUrl = null
        hasFoundMediaFile = false

        inlineAd.inLine?.creatives?.let {
            // Only linears with a duration supply candidates, so every selected file has a
            // duration for skipOffset to use.
            val mediaFiles = it.mapNotNull { creative ->
                creative.linear?.takeIf { linear -> linear.duration != null }
                    ?.mediaFiles?.mediaFileList
            }

            val validMediaFiles = mediaFiles
                .flatten()
                .filter { mediaFile -> isAValidUri(mediaFile.value) }
            // With no valid file the block exits here, skipping the fallback and the log line, and
            // hasFoundMediaFile stays false.
            val selectedMediaFile = if (validMediaFiles.isEmpty()) {
                return@let
            } else if (assetQuality == AssetQuality.AUTO) {
                selectMediaFileByInternetConnectionType(validMediaFiles)
            } else {
                selectMediaFileForNonAutoAssetQuality(validMediaFiles)
            }

            // Finds which creative holds the chosen file, matching by equality, so the duration,
            // parameters and creative recorded all come from that same linear.
            selectedMediaFile?.let {
                inlineAd.inLine?.creatives?.let { creatives ->
                    for (creative in creatives) {
                        creative.linear?.let inner@ { linear ->
                            val mediaFile = linear.mediaFiles?.mediaFileList?.firstOrNull { it == selectedMediaFile } ?: return@inner
                            duration = linear.duration
                            mediaUrlString = mediaFile.value
                            adParametersString = linear.adParameters?.value
                            this.selectedMediaFile = mediaFile
                            selectedCreativeForMediaUrl = creative
                            hasFoundMediaFile = true
                        }

                        if (hasFoundMediaFile) {
                            break
                        }
                    }
                }
            }

            // Reached when the automatic choice gave null or no creative held an equal file; the
            // simpler first-valid search then fills the fields.
            if (!hasFoundMediaFile) {
                selectFirstValidMediaUrl()
            }

            println("AdDataImpl::selectMediaUrlByAssetQuality: mediaUrlString = $mediaUrlString")
        }
    }

    /**
     * Replaces any companion chosen at construction with the given HTML. It builds a companion and
     * a creative around that HTML so selectedCompanionVast and selectedCreativeForCompanion stay
     * non-null together, as they are after a normal selection.
     */
    override fun addAdCompanion(htmlData: String) {
        companionResource = htmlData
        companionResourceType = CompanionResourceType.HTML
        val companionVast = CompanionVast(htmlResources = mutableListOf(htmlData))
        selectedCompanionVast = companionVast
        selectedCreativeForCompanion = Creative(companionAds = CompanionAds(companionList = mutableListOf(companionVast)))
        hasFoundCompanion = true
    }

    /**
     * Read from the selected creative on each access, whereas adParametersString holds the value
     * stored when the file was chosen.
     */
    override val adParameters: AdParameters?
        get() = selectedCreativeForMediaUrl?.linear?.adParameters

    override val allCompanions: List<CompanionVast>
        get() {
            // The linked set drops companions equal to ones already added and keeps first-seen
            // order. The selected companion is added last, so one made by addAdCompanion appears
            // at the end while a parsed one keeps its place.
            val companions: LinkedHashSet<CompanionVast> = linkedSetOf()

            inlineAd.inLine?.creatives?.forEach { creative ->
                creative.companionAds?.companionList?.let { companions.addAll(it) }
            }

            wrapperAds.forEach { wrapperAd ->
                wrapperAd.wrapper?.creatives?.forEach { creative ->
                    creative.companionAds?.companionList?.let { companions.addAll(it) }
                }
            }

            selectedCompanionVast?.let(companions::add)

            return companions.toList()
        }

    override val allVastVerifications: List<Verification>
        get() {
            val verifications = mutableListOf<Verification>()

            // Order is inline verifications, then those in inline extensions, then for each
            // wrapper its own verifications followed by those in its extensions; duplicates are
            // kept.
            inlineAd.inLine?.adVerifications?.let { verifications.addAll(it) }
            inlineAd.inLine?.extensions?.forEach { extension ->
                extension.adVerifications?.let { verifications.addAll(it) }
            }

            verifications.addAll(wrapperAds.map { wrapperAd ->
                mutableListOf<Verification>().apply {
                    wrapperAd.wrapper?.adVerifications?.let { addAll(it) }
                    wrapperAd.wrapper?.extensions?.let {
                        addAll(it.mapNotNull { extension -> extension.adVerifications }.flatten())
                    }
                }
            }.flatten())

            return verifications
        }

    /**
     * toList returns a new list, so callers cannot change the creative's own collection through
     * this value.
     */
    override val creativeExtensions: List<CreativeExtension>
        get() = selectedCreativeForMediaUrl?.creativeExtensions?.toList() ?: listOf()

    override val errorUrlStrings: List<String>
        get() {
            val urlStrings = mutableListOf<String>()

            // Inline error URLs come first, then each wrapper's in order.
            inlineAd.inLine?.errors?.let { urlStrings.addAll(it) }

            wrapperAds.forEach { wrapperAd ->
                wrapperAd.wrapper?.errors?.let { urlStrings.addAll(it) }
            }

            return urlStrings.toList()
        }

    override val extensions: List<VastExtension>
        get() {
            // Inline extensions come first, then the extensions of every wrapper in order.
            val inlineExtensions = inlineAd.inLine?.extensions
            val wrapperExtensions = wrapperAds.mapNotNull { wrapperAd ->
                wrapperAd.wrapper?.extensions
            }.flatten()

            val allExtensions = mutableListOf<VastExtension>()
            inlineExtensions?.let { allExtensions.addAll(it) }
            allExtensions.addAll(wrapperExtensions)

            return allExtensions.toList()
        }

    /**
     * Height and width come from the chosen file and are null until a file is chosen.
     */
    override val height: Int?
        get() = selectedMediaFile?.height

    /**
     * Worked out on each read from the creative and the duration chosen with the media file, so it
     * follows later changes to assetQuality.
     */
    override val skipOffset: Double?
        get() = UtilsPhone.getSkipOffsetFromStr(selectedCreativeForMediaUrl, duration)

    override val width: Int?
        get() = selectedMediaFile?.width


    override fun impressions(): List<Impression> {
        val impressions = mutableListOf<Impression>()

        // Inline impressions come first, then those of each wrapper in order, with no duplicates
        // removed.
        inlineAd.inLine?.impressions?.let { impressions.addAll(it) }

        impressions.addAll(wrapperAds.mapNotNull { wrapperAd ->
            wrapperAd.wrapper?.impressions
        }.flatten())

        return impressions
    }

    /**
     * Returns every file of the chosen linear, not only the chosen file, and an empty list when no
     * file was chosen.
     */
    override fun mediaFiles(): List<MediaFile> =
        selectedCreativeForMediaUrl?.linear?.mediaFiles?.mediaFileList ?: listOf()

    override fun trackingEvents(type: Tracking.EventType, metricType: Tracking.MetricType): List<Tracking> =
        when(metricType) {

            Tracking.MetricType.LINEAR_AD_METRIC -> {
                // For each wrapper it pairs one creative with the chosen one: the first with the
                // same sequence when a sequence is set, or else the first linear creative with no
                // sequence. With sequence 2 and wrapper creatives of sequence 1 and 2, the second
                // is used. The inline events come first.
                selectedCreativeForMediaUrl?.let { selectedCreative ->
                    val wrapperTrackingEvents = wrapperAds.mapNotNull { wrapperAd ->
                        if (selectedCreative.sequence != null) {
                            wrapperAd.wrapper?.creatives?.firstOrNull { it.sequence == selectedCreative.sequence }
                        } else {
                            wrapperAd.wrapper?.creatives?.firstOrNull { it.linear != null && it.sequence == null }
                        }
                    }.mapNotNull { it.linear?.trackingEvents }.flatten()
                        .filter { it.event == type.toStringValue() }

                    (selectedCreative.linear?.trackingEvents?.filter { it.event == type.toStringValue() } ?: listOf()) + wrapperTrackingEvents
                } ?: listOf()
            }

            Tracking.MetricType.COMPANION_AD_METRIC -> {
                // Only the selected companion's events are returned; with no companion selected
                // the list is empty.
                selectedCompanionVast?.trackingEvents?.filter { it.event == type.toStringValue() } ?: listOf()
            }

            else -> listOf()

        }

}
