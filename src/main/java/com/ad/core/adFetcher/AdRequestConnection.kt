/*
 * Fetches VAST responses for one AdRequest and turns them into ad data or an AdManager. requestAds
 * logs a start event and waits for the advertising settings. It then calls fetchAds, which checks
 * the request host and grows a tree of VastNode objects: the root holds the first response, each
 * returned ad becomes a child, and wrapper ads are fetched recursively until inline ads, errors or
 * the depth limit end each branch. A Phaser counts the fetches in flight, and once the last one
 * finishes, processFinalAdTree collects the inline leaves and error urls and calls back on the
 * main dispatcher. Every failure goes through reportError, which logs analytics events that
 * include the shared responseTime.
 */
package com.ad.core.adFetcher

import analytics.AnalyticsUtils
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.Ad
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.adFetcher.model.Wrapper
import com.ad.core.adManager.AdManager
import com.ad.core.macro.MacroContext
import com.ad.core.macro.internal.replaceMacros
import com.ad.core.module.AdDataForModules
import com.ad.core.module.ModuleManager
import com.ad.core.utils.phone.ResultIO
import com.obleno.common.SDKError
import com.obleno.common.SDKError.SDKErrorCode
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.macro.VASTErrorCode
import com.obleno.obfuscated.admanager.AdManagerImpl
import com.obleno.obfuscated.network.DefaultUrlFetcher
import com.obleno.obfuscated.macro.MacroPlaceholder
import fetcher.UrlFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.URL
import java.util.UUID
import java.util.concurrent.Phaser
import kotlin.math.max

/**
 * Holds the fetch state for one request: the fetcher, the timeout and the latest response time are
 * shared by every fetch started through this instance.
 */
class AdRequestConnection(val adRequest: AdRequest) {

    companion object {

        /**
         * Response header whose first value updateXPaidValue stores in AdSDK.xpaid.
         */
        const val XPAID_HEADER_KEY = "aw_0_awz.xpaid"

        /**
         * Returns a deep copy of the context whose blockedAdCategories are the existing ones
         * followed by the wrapper's comma-separated values, trimmed and without empty entries;
         * duplicates are kept. Example: existing [A] and a wrapper value " B, ,C" give [A, B, C].
         * When the copy is null, the wrapper is null or it lists no categories, the original
         * context is returned uncopied.
         */
        internal fun addBlockedAdCategories(macroContext: MacroContext, wrapper: Wrapper?): MacroContext {
            // Working on a copy keeps one wrapper's categories out of the context that its sibling
            // subtrees receive.
            val adBreakMacrosCopy = Utils.deepCopy(macroContext)
            if (adBreakMacrosCopy != null && wrapper != null) {
                val wrapperBlockedCategories = wrapper.blockedAdCategories
                if (wrapperBlockedCategories != null) {
                    val blockedCategories =
                        wrapperBlockedCategories.mapNotNull { blockedAdCategories ->
                            blockedAdCategories.value?.split(",")?.map { it.trim() }
                                ?.filter { it.isNotEmpty() }
                        }.flatten()

                    val intersection = mutableListOf<String>()

                    adBreakMacrosCopy.blockedAdCategories?.let {
                        intersection.addAll(it)
                    }

                    intersection.addAll(blockedCategories)

                    adBreakMacrosCopy.blockedAdCategories = intersection.toList()
                    return adBreakMacrosCopy
                }

            }
            return macroContext


        }
    }

    /**
     * The request host must equal one of these or be a subdomain of one; fetchAds checks this
     * before any network call.
     */
    private val allowedHosts = listOf("adserver.example", "musicservice.example", "parentcompany.example", "localhost")

    /**
     * Node of the VAST tree built while following wrapper responses.
     */
    class VastNode {
        // An AdPayload holds one ad from its parent's response, and an ErrorPayload holds only the
        // Error urls of a response. An AdPayload's errors start null and are filled when that
        // wrapper's own response lists Error elements.
        sealed class VastPayload(var ad: Ad?, var errors: List<String>?) {

            class AdPayload(ad: Ad) : VastPayload(ad, null)

            class ErrorPayload(errors: List<String>) : VastPayload(null, errors)

        }

        // Null only for the root; walking parent links gives the wrapper chain of a node.
        internal var parent: VastNode? = null
        internal var payload: VastPayload? = null

        // Null until a fetch for this node returns ads. An empty ads list leaves an empty list
        // here, so the node is then not a leaf and has no leaves either.
        internal var children: List<VastNode>? = null
        // Set when validating or fetching this node failed; such nodes never get children, so they
        // stay leaves.
        internal var error: Error? = null

        // Body and header map of the response fetched for this node; only the root's value reaches
        // callers.
        internal var vastInfo: Pair<String, Map<String, List<String>>>? = null

        // Nodes whose children list is null, collected depth first; a node with an empty list adds
        // nothing.
        internal val leaves: List<VastNode>
            get() {
                val result = mutableListOf<VastNode>()
                val children = children

                if (children == null) {
                    result.add(this)
                } else {
                    children.forEach { child ->
                        result += child.leaves
                    }
                }

                return result
            }

        // Every node in preorder, each parent before its children; processFinalAdTree relies on
        // this order to number the ads.
        internal val allNodes: List<VastNode>
            get() {
                val result = mutableListOf<VastNode>()
                result.add(this)
                children?.forEach {
                    result += it.allNodes
                }
                return result
            }
    }

    /**
     * Never below 3.0: setting 1.5 stores 3.0, while 5.0 stays 5.0. fetchAds reads it once and
     * passes it to every fetch in the tree.
     */
    var timeout: Double = 3.0
        set(value) {
            field = max(value, 3.0)
        }

    /**
     * Used for every VAST fetch, for the wrapper error url calls and for cancelAll.
     */
    internal var adFetcherManager: UrlFetcher = DefaultUrlFetcher()
    /**
     * Duration of the most recently completed fetch. Each completion overwrites it, and events
     * carry whatever value it holds when they are logged.
     */
    private var responseTime: Long? = null

    /**
     * Calls responseHandler with either an AdManager built from the fetched ads or the error. A
     * rejected host calls it without any fetch.
     */
    fun requestAds(responseHandler: (AdManager?, Error?) -> Unit) {

        // Each call gets a new id, which goes into the macros used both for url expansion and for
        // the analytics params.
        val adBreakLifecycleId = UUID.randomUUID().toString()

        val defMacros = MacroContext(adBreakLifecycle = adBreakLifecycleId)

        val defaultParams = AnalyticsUtils.defaultAnalyticsParams(null, null, defMacros)

        val result = mutableMapOf<String, Any>()
        result.putAll(defaultParams)
        result["adsLifecycleId"] = adRequest.analyticsLifecycle.id

        val startEvent = AnalyticsEvent(
            "request-ads",
            "ADRET",
            AnalyticsCollector.Level.INFO,
            result,
            adRequest.analyticsLifecycle.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(startEvent)

        // The fetch starts only inside this callback, so ifa and the tracking limit are already in
        // the macros when urls are expanded.
        AdvertisementSettings.getAdvertisingSettings { ifa, isLimitLatTracking ->
            defMacros.ifa = ifa
            defMacros.limitAdTracking = isLimitLatTracking
            fetchAds(
                macros = defMacros
            ) { adDataList, errorUrls, error, _ ->
                if (adDataList != null) {
                    // The ad list is copied into a mutable list for the manager; the error url map
                    // is passed as it is.
                    val adManager = AdManagerImpl(adDataList.toMutableList(), errorUrls)
                    // the manager gets the request's macros, lifecycle and nonce handler, and the
                    // modules (companions, video) get the manager
                    adManager.macroContext = defMacros
                    adManager.analyticsLifecycle = adRequest.analyticsLifecycle
                    adManager.palNonceHandler = adRequest.palNonceHandler
                    logAdManagerCreated(adManager)
                    ModuleManager.adManagerCreatedWith(adManager)
                    responseHandler(adManager, null)
                } else {
                    responseHandler(null, error)
                }
            }
        }


    }

    /**
     * Logs ad-manager-created with the manager's default params and the time of the last completed
     * fetch, if there is one.
     */
    private fun logAdManagerCreated(adManager: AdManagerImpl) {
        val params = mutableMapOf<String, Any>()
        params.putAll(AnalyticsUtils.defaultAnalyticsParams(adManager, null, null))
        this.responseTime?.let {
            params["responseTime"] = it
        }
        val event = AnalyticsEvent(
            "ad-manager-created",
            "ADRET",
            AnalyticsCollector.Level.INFO,
            params,
            adRequest.analyticsLifecycle.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event)
    }

    /**
     * Builds a context that holds only the VAST error code, used to expand the macros in error
     * urls.
     */
    private fun macroContextFor(errorCode: VASTErrorCode?): MacroContext {
        val context = MacroContext(
            vastErrorCode = errorCode
        )
        return context
    }

    // Stores the xpaid header of a response that contains inline ads.
    private fun updateXPaidValue(
        leaves: List<VastNode>?,
        vastInfo: Pair<String, Map<String, List<String>>>?
    ) {
        // Only the first header value is kept, and only when at least one of the new child nodes
        // carries an inline ad; responses that hold only wrappers leave AdSDK.xpaid unchanged.
        try {
            val xpaidArray = vastInfo?.second?.get(XPAID_HEADER_KEY)
            if (xpaidArray != null && xpaidArray.size > 0) {
                val adNodes = leaves?.filter { it.payload?.ad?.inLine != null }
                if (adNodes != null && adNodes.size > 0) {
                    AdSDK.xpaid = xpaidArray[0]
                    println("Setting new xpaid header: ${AdSDK.xpaid}")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the callback arguments from the finished tree: ad data for inline leaves, error urls
     * keyed by ad index, the first leaf error when no ad was found, and the root's response info.
     * The wrapper error urls of every failed branch are called before the callback runs.
     */
    private fun processFinalAdTree(
        tree: VastNode,
        responseHandler: (List<AdDataForModules>?, Map<Int, List<String>>?, Error?, Pair<String, Map<String, List<String>>>?) -> Unit
    ) {
        // Inline leaves become ad data with their wrapper chain; error urls are grouped by ad position
        val (adDataList, errorUrls) = run {
            // LinkedHashMap keeps the keys in the order in which the errors were met.
            val errorUrlsByIndex = LinkedHashMap<Int, MutableList<String>>()
            var adIndex = -1
            val adDataItems = tree.allNodes.mapNotNull { node ->
                val payload = node.payload
                if (payload != null) {
                    val errors = payload.errors
                    if (errors != null && errors.isNotEmpty()) {
                        // Errors are keyed by the index the next inline ad will get. Example: root
                        // errors met before any ad go under 0, and errors met after the first
                        // inline ad (adIndex 0) go under 1.
                        val key = adIndex + 1
                        if (errorUrlsByIndex[key] == null) {
                            errorUrlsByIndex[key] = ArrayList()
                        }
                        // Every collected error url is expanded with
                        // NO_VAST_RESPONSE_AFTER_WRAPPER as its VAST error code.
                        val context = macroContextFor(VASTErrorCode.NO_VAST_RESPONSE_AFTER_WRAPPER)
                        errors.forEach {
                            errorUrlsByIndex[key]?.add(it.replaceMacros(context))
                        }
                    }
                }

                var adData: AdDataImpl? = null
                // Only leaves with an inline ad become ad data; failed leaves and leaves with an
                // ErrorPayload give null and are dropped.
                if (node.children == null && payload is VastNode.VastPayload.AdPayload) {
                    val ad = payload.ad
                    if (ad != null && ad.inLine != null) {
                        val parents = ArrayList<VastNode>()
                        var parent = node.parent
                        while (parent != null) {
                            parents.add(parent)
                            parent = parent.parent
                        }
                        // Wrapper ads are ordered nearest parent first. The root and error-only
                        // nodes drop out because their payload is not an AdPayload.
                        val wrapperAds = parents.mapNotNull {
                            (it.payload as? VastNode.VastPayload.AdPayload)?.ad
                        }
                        // Incremented only when ad data is created, so each index matches a
                        // position in adDataList.
                        adIndex++
                        adData = AdDataImpl(ad.id, ad, wrapperAds)
                    }
                }
                adData
            }
            adDataItems to errorUrlsByIndex
        }

        val leaves = tree.leaves
        for (leaf in leaves) {
            val error = leaf.error ?: continue
            // The leaf's SDK error code supplies the VAST error code for the wrapper error urls;
            // an error that is not an SDKError leaves it null.
            val context = macroContextFor((error as? SDKError)?.sdkErrorCode?.vastErrorCode())

            // A failure is reported to the leaf's own wrapper and to every ancestor wrapper, so an
            // ancestor above several failed leaves has its urls called once per leaf.
            val failedNodes = mutableListOf(leaf)
            val parents = ArrayList<VastNode>()
            var parent = leaf.parent
            while (parent != null) {
                parents.add(parent)
                parent = parent.parent
            }
            failedNodes.addAll(parents)

            failedNodes.forEach { failedNode ->
                (failedNode.payload as? VastNode.VastPayload.AdPayload)?.ad?.wrapper?.errors?.forEach {
                    this.adFetcherManager.eventFetch(it, context, null)
                }
            }
        }

        // With no ads, the first leaf error, which may be null, is passed as the failure, and the
        // error urls are still passed.
        CoroutineScope(Dispatchers.Main).launch {
            if (adDataList.isNotEmpty()) {
                responseHandler(adDataList, errorUrls, null, tree.vastInfo)
            } else {
                responseHandler(null, errorUrls, leaves.firstOrNull { it.error != null }?.error, tree.vastInfo)
            }
        }
    }

    /**
     * Validates the node, registers one Phaser party and fetches the node's VAST url. The callback
     * adds child nodes and recurses into them before it deregisters, so children register before
     * their parent leaves and the party count reaches zero only when the whole tree is done. Nodes
     * rejected before the fetch register nothing and only get an error.
     */
    private fun fetchAdTree(
        node: VastNode,
        timeout: Double,
        phaser: Phaser,
        macros: MacroContext
    ) {
        var url: String? = null

        val payload = node.payload
        if (payload is VastNode.VastPayload.AdPayload) {
            val wrapper = payload.ad?.wrapper
            if (wrapper != null) {
                url = wrapper.vastAdTagUri

                val parentAdPayload = (node.parent?.payload as? VastNode.VastPayload.AdPayload)

                // A parent wrapper that forbids further wrappers turns this wrapper into a
                // WRAPPER_NOT_ALLOWED leaf.
                if (parentAdPayload?.ad?.wrapper != null && parentAdPayload.ad?.wrapper?.followAdditionalWrappers == false) {
                    SDKError.buildSdkError(SDKErrorCode.WRAPPER_NOT_ALLOWED).let {
                        this.reportError(
                            error = it,
                            macros = macros
                        )
                        node.error = it
                        return
                    }
                }
                var parentCount = 0

                var parent = node.parent
                // Counts ancestors other than the root. Example: a node six levels below the root
                // has parents at levels 5 to 1 that each have a parent, so the count is 5 and the
                // wrapper is refused. No children are created below it, so the equality check
                // never misses a deeper node.
                while (parent?.parent != null) {
                    parentCount += 1
                    parent = parent.parent
                }

                if (parentCount == 5) {
                    SDKError.buildSdkError(SDKErrorCode.WRAPPER_LIMIT).let {
                        this.reportError(
                            error = it,
                            macros = macros
                        )
                        node.error = it
                        return
                    }
                }
            }

            // Inline ads need no fetch; they stay leaves and register no Phaser party.
            if (payload.ad?.inLine != null) {
                return
            }
        }

        // Only the root uses the request uri, and a failure to parse it is reported as BAD_URL
        // instead of a bad wrapper url.
        var errorCode = SDKErrorCode.BAD_VAST_WRAPPER_URL

        // An ad node with no wrapper url and no inline ad fails here; only the root falls back to
        // the request uri.
        if (url == null) {
            if (node.parent != null) {
                SDKError.buildSdkError(errorCode).let {
                    this.reportError(
                        error = it,
                        macros = macros
                    )
                    node.error = it
                    return
                }
            }
            url = adRequest.uri.toString()
            errorCode = SDKErrorCode.BAD_URL
        }

        try {
            // Parses the url only to reject malformed ones; the parsed object is discarded.
            URL(url)
        } catch (e: Exception) {
            SDKError.buildSdkError(errorCode).let {
                this.reportError(
                    error = it,
                    macros = macros
                )
                node.error = it
                return
            }
        }

        // Player time fills both playhead and timestamp; updateContext then merges in the
        // inherited macros before the url is expanded.
        val currentTime = AdSDK.integratorContext?.contentPlayer?.currentTime
        val newMacro = MacroContext(
            playhead = currentTime,
            timestamp = currentTime,
            breakPosition = 1,
            adType = AdSDK.integratorContext?.adType,
            clientUA = MacroPlaceholder.getClientUA(
                AdSDK.integratorContext?.contentPlayer
            ),
            capabilities = AdSDK.integratorContext?.contentPlayer?.playerCapabilities
        )

        newMacro.updateContext(macros)
        val vastUrl = url.replaceMacros(newMacro)

        // Registering before the fetch starts keeps the Phaser from advancing while this fetch is
        // pending.
        phaser.register()

        val startTime = System.currentTimeMillis()
        this.adFetcherManager.fetch(
            uri = vastUrl,
            timeout = timeout
        ) { result ->
            this.responseTime = System.currentTimeMillis() - startTime
            try {
                when (result) {
                    is ResultIO.Failure -> {
                        ((result.failure as? SDKError)
                            ?: SDKError.buildSdkError(
                                SDKErrorCode.UNDEFINED
                            )).let { error ->
                            this.reportError(
                                error = error,
                                macros = newMacro
                            )
                            node.error = error
                        }
                    }
                    is ResultIO.Success -> {

                        val xml = result.success?.first

                        if (xml == null) {
                            SDKError.buildSdkError(
                                SDKErrorCode.BAD_DATA_FROM_REMOTE
                            ).let { error ->
                                this.reportError(
                                    error = error,
                                    macros = newMacro
                                )
                                node.error = error
                            }
                            // Leaving the lambda still runs the finally block, so the party is
                            // deregistered on every path.
                            return@fetch
                        }

                        val vastContainer = VastContainer.Builder()
                            .vastXMLContentString(xml).build()
                        // Stored before parsing, so even a response that does not parse keeps its
                        // body and headers.
                        node.vastInfo = result.success

                        if (vastContainer == null) {
                            SDKError.buildSdkError(
                                SDKErrorCode.PARSING_ERROR
                            ).let { error ->
                                this.reportError(
                                    error = error,
                                    macros = newMacro
                                )
                                node.error = error
                            }
                            return@fetch
                        }

                        val errors = vastContainer.errorList
                        val ads = vastContainer.ads

                        errors?.let {
                            val nodePayload = node.payload
                            // Error urls go onto the node's existing payload, or onto a new
                            // ErrorPayload when the node has none, as the root does.
                            if (nodePayload != null) {
                                nodePayload.errors = it
                            } else {
                                node.payload = VastNode.VastPayload.ErrorPayload(errors = it)
                            }
                        }

                        ads?.let {
                            val aSubNodes = mutableListOf<VastNode>()
                            ads.forEach { ad ->
                                val subnode = VastNode()
                                subnode.parent = node
                                subnode.payload = VastNode.VastPayload.AdPayload(ad = ad)

                                aSubNodes.add(subnode)
                            }

                            node.children = aSubNodes
                            updateXPaidValue(node.children, node.vastInfo)
                            // Each child's macros start from this node's inherited macros, not
                            // from newMacro. Blocked categories therefore add up along one wrapper
                            // chain only.
                            node.children?.forEach { aSubnode ->
                                val modifiedMacro = addBlockedAdCategories(
                                    macros, aSubnode.payload?.ad?.wrapper
                                )
                                fetchAdTree(
                                    aSubnode, timeout, phaser, modifiedMacro
                                )
                            }
                        }

                        // Empty lists count as present; only a response with neither list is an
                        // error.
                        if (errors == null && ads == null) {
                            SDKError.buildSdkError(
                                SDKErrorCode.NO_ADS_OR_ERRORS_IN_VAST
                            ).let { error ->
                                this.reportError(
                                    error = error,
                                    macros = newMacro
                                )
                                node.error = error
                            }
                        }
                    }
                }
            } finally {
                phaser.arriveAndDeregister()
            }
        }
    }

    /**
     * Rejects a request whose host is not allowed. Otherwise it builds the tree from a new root,
     * and processFinalAdTree calls responseHandler once. A missing uri or host skips the host
     * check.
     */
    private fun fetchAds(
        macros: MacroContext,
        responseHandler: (List<AdDataForModules>?, Map<Int, List<String>>?, Error?, Pair<String, Map<String, List<String>>>?) -> Unit
    ) {
        this.adRequest.uri?.host?.let { aRequestURIHost ->
            var isHostNameCorrect = false
            for (aHostName in allowedHosts) {
                // Example: ads.adserver.example matches through the dot suffix, while
                // xadserver.example matches nothing.
                if (aRequestURIHost.equals(aHostName, ignoreCase = true) ||
                    aRequestURIHost.endsWith(".$aHostName", ignoreCase = true)
                ) {
                    isHostNameCorrect = true
                    break
                }
            }

            if (!isHostNameCorrect) {
                println("request uri = $aRequestURIHost")
                val error = SDKError.buildSdkError(SDKErrorCode.UNSUPPORTED_HOST)
                this.reportError(
                    error = error,
                    macros = macros
                )
                responseHandler(null, null, error, null)
                return
            }
        }


        val rootNode = VastNode()

        // Returning true makes the Phaser terminate after its first advance, so the tree is
        // processed only once.
        val onTreeFetched: () -> Boolean = {
            CoroutineScope(Dispatchers.Main).launch {
                processFinalAdTree(rootNode, responseHandler)
            }
            true
        }

        // Starts with no parties; onAdvance runs when the last registered fetch deregisters.
        val phaser = object : Phaser() {
            override fun onAdvance(phase: Int, registeredParties: Int): Boolean {
                return onTreeFetched()
            }
        }

        this.fetchAdTree(
            node = rootNode, timeout = this.timeout, phaser = phaser, macros = macros
        )


        // When no fetch was registered, the root failed validation and nothing will advance the
        // Phaser, so the tree is processed here. After a completed fetch the Phaser is terminated
        // and its phase is negative, which keeps this from running a second time.
        if (phaser.registeredParties == 0 && phaser.phase == 0) {
            onTreeFetched()
        }

    }

    /**
     * Logs one event per error with the given macros and this request's lifecycle id. Only
     * request-ads-error adds the vastError code, and the cancel event carries neither the error
     * nor the response time.
     */
    private fun reportError(error: SDKError, macros: MacroContext) {
        val aEvent: AnalyticsEvent
        var aParams: MutableMap<String, Any>
        // Error codes at ordinals 1 and 2 are reported as no-ad-manager, ordinal 13 as a cancelled request
        when (error.sdkErrorCode.ordinal) {
            1, 2 -> {
                val defaultParams = AnalyticsUtils.defaultAnalyticsParams(null, null, macros)
                aParams = mutableMapOf<String, Any>()
                aParams.putAll(defaultParams)
                aParams["adsLifecycleId"] = this.adRequest.analyticsLifecycle.id
                aParams["error"] = "${error.sdkErrorCode.rawValue}"
                this.responseTime?.let {
                    aParams["responseTime"] = it
                }
                aEvent = AnalyticsEvent(
                    "no-ad-manager",
                    "ADRET",
                    AnalyticsCollector.Level.ERROR,
                    aParams,
                    adRequest.analyticsLifecycle.customData?.params?.toMap()
                )
                AdSDK.analytics?.log(aEvent)

            }
            13 -> {
                val defaultParams = AnalyticsUtils.defaultAnalyticsParams(null, null, macros)
                aParams = mutableMapOf<String, Any>()
                aParams.putAll(defaultParams)
                aParams["adsLifecycleId"] = this.adRequest.analyticsLifecycle.id
                aEvent = AnalyticsEvent(
                    "cancel-request-ads",
                    "ADRET",
                    AnalyticsCollector.Level.INFO,
                    aParams,
                    adRequest.analyticsLifecycle.customData?.params?.toMap()
                )
                AdSDK.analytics?.log(aEvent)
            }
            else -> {

                val defaultParams = AnalyticsUtils.defaultAnalyticsParams(null, null, macros)
                aParams = mutableMapOf<String, Any>()
                aParams.putAll(defaultParams)
                aParams["adsLifecycleId"] = this.adRequest.analyticsLifecycle.id
                aParams["error"] = "${error.sdkErrorCode.rawValue}"

                this.responseTime?.let {
                    aParams["responseTime"] = it
                }
                aParams["vastError"] = error.sdkErrorCode.vastErrorCode().toInt().toString()

                aEvent = AnalyticsEvent(
                    "request-ads-error",
                    "ADRET",
                    AnalyticsCollector.Level.ERROR,
                    aParams,
                    this.adRequest.analyticsLifecycle.customData?.params?.toMap()
                )
                AdSDK.analytics?.log(aEvent)

            }
        }
    }

    /**
     * Cancellation goes to the shared fetcher, which runs every fetch of this connection.
     */
    fun cancelAll() {
        this.adFetcherManager.cancelAll()
    }

    /**
     * Uses the caller's macros rather than a new lifecycle and passes only the root response body.
     * On failure the error urls are dropped and null is passed in their place.
     */
    internal fun requestAdsList(
        macroContext: MacroContext,
        responseHandler: (List<AdDataForModules>?, Map<Int, List<String>>?, Error?, String?) -> Unit
    ) {
        this.fetchAds(
            macros = macroContext
        ) { adDataList, errorUrls, error, vastInfo ->
            if (adDataList != null) {
                responseHandler(adDataList, errorUrls, null, vastInfo?.first)
            } else {
                responseHandler(null, null, error, vastInfo?.first)
            }
        }
    }
}
