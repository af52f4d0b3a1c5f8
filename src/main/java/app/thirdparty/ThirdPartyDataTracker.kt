package app.thirdparty

/**
 * Responsible for tracking third party data usage
 */
internal interface ThirdPartyDataTracker {

    /**
     * Tracks usage of the given third party data.
     */
    fun track(thirdPartyData: Map<String, List<String>>)
}
