/*
 * Finds the first metadata item whose value carries an "adwData=" block, decodes that block's
 * comma-separated base64 fields into an AdMetadata and hands it to the callback. The context field
 * is decoded, either as plain base64 or as a "gzip_" payload, and passed to parseContext.
 * parseContext keeps only the first interactive-tagged segment and decodes its payload the same
 * way. No state is kept between calls.
 */
package app.metadata

import app.ads.AdMetadata
import com.ad.core.utils.common.extension.decodeB64
import com.ad.core.utils.common.extension.decodeB64ToByte
import com.ad.core.utils.common.extension.unGzip

class OblenoMetadataDecoder {
    /**
     * Calls the callback synchronously and at most once, for the first item holding the prefix,
     * even if none of its fields decode. With no such item it is never called.
     */
    fun decode(
        metadataList: MutableList<com.obleno.common.AdPlayer.MetadataItem>,
        completionBlock: (metadata: AdMetadata) -> Unit
    ) {
        for (metadata in metadataList) {
            // Elvis binds tighter than "<", so a null value becomes -1 and is skipped as well.
            if (metadata.value?.indexOf(KEY_OBLENO_ADW_DATA_PREFIX) ?: -1 < 0) {
                continue
            }

            val metadataValue = metadata.value ?: continue

            // Pieces that are empty, or for which decodeB64 returns null, are dropped silently, so
            // one bad field does not fail the item.
            val metadataValues: List<String> = metadataValue
                .substring(metadataValue.indexOf(KEY_OBLENO_ADW_DATA_PREFIX) + KEY_OBLENO_ADW_DATA_PREFIX.length)
                .split(KEY_OBLENO_INTERACTIVE_SEPARATOR)
                .filter { it.isNotEmpty() }
                .mapNotNull { value ->
                    value.decodeB64()
                }

            var duration: Double = 0.0
            var context: String? = null
            var isInteractive = false
            var id: String? = null
            var contextBase64: String? = null
            var companionZoneId: String? = null

            // Only the first key a field contains is used, checked in this order, and its value is
            // cut at the key's length from the field's start. A repeated key keeps its last value.
            for (value in metadataValues) {
                if (value.contains(KEY_OBLENO_DURATION)) {
                    // "duration=15000" gives 15.0 seconds, and a value that is not an Int, such as
                    // "duration=1.5", gives 0.0.
                    duration = (value.substring(KEY_OBLENO_DURATION.length).toIntOrNull() ?: 0) / 1000.0
                } else if (value.contains(KEY_OBLENO_COMPANION_ZONE_ID)) {
                    companionZoneId = value.substring(KEY_OBLENO_COMPANION_ZONE_ID.length)
                } else if (value.contains(KEY_OBLENO_ID)) {
                    id = value.substring(KEY_OBLENO_ID.length)
                } else if (value.contains(KEY_OBLENO_CONTEXT)) {
                    // Any null from a decode step or from unGzip makes the result (null, false).
                    val ctxResult = value.substring(KEY_OBLENO_CONTEXT.length).let { content ->
                        if (content.startsWith(
                                KEY_OBLENO_CONTEXT_GZIP_PREFIX
                            )
                        ) {
                            // gzip payload: decoded twice from base64, then decompressed
                            val base64 =
                                content.substring(KEY_OBLENO_CONTEXT_GZIP_PREFIX.length)
                            val decoded = base64.decodeB64()
                            if (decoded != null)
                                decoded.decodeB64ToByte()?.unGzip()
                            else
                                null
                        } else {
                            content.decodeB64()
                        }?.let {
                            parseContext(it)
                        } ?: (null to false)
                    }
                    context = ctxResult.first
                    isInteractive = ctxResult.second
                    // Keeps the raw text after "ctx=", "gzip_" prefix included, even when decoding
                    // above failed.
                    contextBase64 = value.substring(KEY_OBLENO_CONTEXT.length)
                }
            }
            completionBlock(
                AdMetadata(
                    duration = duration,
                    id = id,
                    companionZoneId = companionZoneId,
                    context = context,
                    contextBase64 = contextBase64,
                    hasInteractiveRegion = isInteractive
                )
            )
            // Later items carrying "adwData=" are ignored.
            break
        }
    }

    /**
     * For the decoded context "a^|i:P^^b" the segments are a, |i:P and b. Only |i:P is tagged, so
     * the flag is true and the payload is the decoding of P. With no tagged segment the result is
     * (null, false), and if the payload fails to decode it is (null, true).
     */
    fun parseContext(named: String): Pair<String?, Boolean> {
        val separateContext: List<String> = named
            .split(KEY_OBLENO_CONTEXT_SEPARATOR)
            .filter { it.isNotEmpty() }

        val interactiveContext: List<String> = separateContext.filter {
            it.contains(KEY_OBLENO_INTERACTIVE_TAG)
        }

        // The flag is true whenever at least one segment carries the "|i:" tag.
        val hasInteractiveRegion = interactiveContext.isNotEmpty()

        return if (interactiveContext.isNotEmpty()) {
            val base64: String? =
                interactiveContext[0].substring(KEY_OBLENO_INTERACTIVE_TAG.length)
                    .let { content ->
                        if (content.startsWith(KEY_OBLENO_CONTEXT_GZIP_PREFIX)) {
                            val base64 =
                                content.substring(KEY_OBLENO_CONTEXT_GZIP_PREFIX.length)
                            val decoded = base64.decodeB64()
                            if (decoded != null)
                                decoded.decodeB64ToByte()?.unGzip()
                            else
                                null
                        } else {
                            content.decodeB64()
                        }
                    }

            base64 to hasInteractiveRegion
        } else {
            (null to hasInteractiveRegion)
        }
    }

    companion object {
        const val KEY_OBLENO_ADW_DATA_PREFIX = "adwData="
        const val KEY_OBLENO_CONTEXT = "ctx="
        const val KEY_OBLENO_CONTEXT_SEPARATOR = "^"
        const val KEY_OBLENO_CONTEXT_GZIP_PREFIX = "gzip_"
        const val KEY_OBLENO_DURATION = "duration="
        const val KEY_OBLENO_ID = "adId="
        const val KEY_OBLENO_URL = "url"
        const val KEY_OBLENO_POSITION = "pos="
        const val KEY_OBLENO_INTERACTIVE_TAG = "|i:"
        const val KEY_OBLENO_INTERACTIVE_SEPARATOR = ","
        const val KEY_OBLENO_COMPANION_ZONE_ID = "czid="
    }
}
