package app.ads

/**
 * What the stream's ad metadata ("adwData=") says of the ad being inserted: its duration, id,
 * companion zone, context (plain and base64) and whether it has an interactive region.
 */
data class AdMetadata(
    val duration: Double,
    val id: String?,
    val companionZoneId: String?,
    val context: String?,
    val contextBase64: String?,
    val hasInteractiveRegion: Boolean
)
