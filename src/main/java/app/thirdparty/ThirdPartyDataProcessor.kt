package app.thirdparty

import io.reactivex.Completable
import kotlin.Pair
import model.ThirdPartyDataRelations

/**
 * Processes third party data against the sdk's third party data relations
 */
interface ThirdPartyDataProcessor {
    /**
     * Processes the externally provided third party data
     * @param aliases the external third party data from 3rd party systems
     * @param thirdPartyDataRelations the third party data relations defined in the sdk
     *
     * @return A completable to indicate when processing has finished the third party data
     */
    fun process(
        aliases: Pair<String, List<Int>>,
        thirdPartyDataRelations: ThirdPartyDataRelations
    ): Completable
}
