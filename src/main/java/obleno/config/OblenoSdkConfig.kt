package obleno.config

/**
 * Holds the installation and player IDs.
 *
 * @param installationId Installation ID
 * @param playerId Player ID
 */
data class OblenoSdkConfig(
    var installationId: String,
    var playerId: String,
) {

    /**
     * The generated data-class string is replaced so the prefix reads "OblenoSDKConfig" rather
     * than the class name.
     */
    override fun toString(): String {
        return "OblenoSDKConfig(installationId=$installationId, playerId=$playerId)"
    }
}
