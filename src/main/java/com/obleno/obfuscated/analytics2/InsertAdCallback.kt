/*
 * Receives the outcome of an ad fetch and inserts one ad into the owner's ad break manager at the
 * position and source held in the shared InsertAdParams, always marked as not discardable. A
 * successful result inserts its first item, which is first normalized when it is an AdDataImpl. An
 * SDK parsing error with XML present instead builds a minimal ad that carries only the parsed ad
 * verifications. Every other outcome, including an empty result list or a failed parse, inserts
 * the preset state.adData.
 */
package com.obleno.obfuscated.analytics2

import nodes.VastExtensionNode
import parser.ParserContext
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.CompanionAds
import com.ad.core.adFetcher.model.Creative
import com.ad.core.adFetcher.model.InLine
import com.ad.core.adFetcher.model.Linear
import com.ad.core.module.AdDataForModules
import com.ad.core.utils.common.extension.getExtensionStringForAdVerifications
import com.obleno.common.SDKError

internal class InsertAdCallback(
    private val state: InsertAdParams
) : (List<AdDataForModules>?, Map<*, *>?, Error?, String?) -> Unit {
    override fun invoke(adData: List<AdDataForModules>?, adWizzObject: Map<*, *>?, error: Error?, xml: String?) {
        // Only the first item is used; for an empty list firstOrNull yields null, the let block is
        // skipped and control falls through to the fallback insert.
        if (adData != null && error == null) {
            adData.firstOrNull()?.let { adDataItem ->
                if (adDataItem is AdDataImpl) {
                    adDataItem.id = state.adId
                    // Normalizes the first creative: a missing inLine gets one creative with an
                    // empty companion list, an empty creatives list gets such a creative appended,
                    // and an existing first creative has a null companionAds or companionList
                    // filled in.
                    if (adDataItem.inlineAd.inLine == null) {
                        adDataItem.inlineAd.inLine = InLine(
                            creatives = mutableListOf(
                                Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList()))
                            ),
                        )
                    } else if (adDataItem.inlineAd.inLine?.creatives?.firstOrNull() == null) {
                        adDataItem.inlineAd.inLine?.creatives?.add(
                            Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList()))
                        )
                    } else {
                        // The let block returns Unit, which is non-null, so the run branch
                        // executes only when the first creative has no companionAds at all.
                        adDataItem.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds?.let {
                            if (it.companionList == null) it.companionList = mutableListOf()
                        } ?: run {
                            adDataItem.inlineAd.inLine?.creatives?.firstOrNull()?.companionAds =
                                CompanionAds(companionList = ArrayList())
                        }
                    }
                    state.owner.adBreakManager?.insertAd(
                        adData = adDataItem, position = state.position, source = state.source, canBeDiscarded = false
                    )
                } else {
                    // Items that are not AdDataImpl are inserted as they are, without the id
                    // override or the normalization.
                    state.owner.adBreakManager?.insertAd(
                        adData = adDataItem, position = state.position, source = state.source, canBeDiscarded = false
                    )
                }
                // Returning here skips the fallback insert, so each call inserts at most one ad.
                return
            }
        } else if (error is SDKError && error.sdkErrorCode == SDKError.SDKErrorCode.PARSING_ERROR && xml != null) {
            val xmlAdVerifications = xml.getExtensionStringForAdVerifications()
            if (xmlAdVerifications != null) {
                try {
                    // Parses only the extracted Extension fragment rather than the whole response;
                    // adVerifications stays null when the node carries none.
                    val adVerifications = (ParserContext(xmlAdVerifications).parse(VastExtensionNode::class.java, "Extension").encapsulatedValue)?.adVerifications
                    val ad = Ad(
                        id = state.adId,
                        inLine = InLine(
                            creatives = mutableListOf(
                                Creative(linear = Linear(), companionAds = CompanionAds(companionList = ArrayList()))
                            ),
                            adVerificationsList = adVerifications
                        )
                    )
                    val adDataByVideoId = AdDataImpl(ad.id, ad, ArrayList())
                    state.owner.adBreakManager?.insertAd(
                        adData = adDataByVideoId, position = state.position, source = state.source, canBeDiscarded = false
                    )
                    return
                } catch (e: Exception) {
                    // Falls back to inserting the original ad data below.
                }
            }
        }
        // Reached for a null result, any other error, a missing verification extension or an
        // exception while parsing.
        state.adData.id = state.adId
        state.owner.adBreakManager?.insertAd(
            adData = state.adData, position = state.position, source = state.source, canBeDiscarded = false
        )
    }
}
