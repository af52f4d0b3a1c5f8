/*
 * Pre-downloads media assets into a 30 MB least-recently-used disk cache using ExoPlayer's
 * DownloadManager, and reports per-asset progress to listeners and analytics. The singleton builds
 * the cache and a download manager once in its initializer. addAssetToCache registers an optional
 * per-asset listener and queues a request whose id is the asset string. The shared
 * downloadListener turns queued, downloading, completed and failed state changes into callbacks on
 * both the per-asset and global weak listener lists, plus one analytics event each.
 * getCacheDataSourceFactory lets players read from the same cache, cleanup releases the download
 * manager, and reinit builds a new one over the existing cache.
 */
package precache

import android.net.Uri
import com.obleno.common.CommonContext
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import analytics.AnalyticsUtils.defaultAnalyticsParams
import com.obleno.common.log.DefaultLogger
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DefaultDownloadIndex
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource.Factory as i_2
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.util.Log
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object PreCacheManager {
    /**
     * Handed to DefaultDownloaderFactory, so downloader work for all assets runs on this one
     * thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Null after cleanup until reinit. Every use goes through ?. so calls made in that window do
     * nothing, including addDownload, which then drops the request.
     */
    private var downloadManager: DownloadManager? = null
    private val cacheDir: File
    /**
     * Created once in init and kept across reinit, since SimpleCache allows only one instance per
     * directory at a time.
     */
    private val cache: Cache

    /**
     * Per-asset listeners keyed by the asset string, which equals the request uri string the
     * download listener looks up. Weak references let a listener held nowhere else be collected;
     * its get() then returns null and it is skipped.
     */
    internal val listeners = mutableMapOf<String, CopyOnWriteArrayList<WeakReference<PreCacheListener>>>()
    internal val globalListenerList = CopyOnWriteArrayList<WeakReference<PreCacheListener>>()

    /**
     * Tracks whether the started callback has fired for a uri: set to false on STATE_QUEUED,
     * flipped to true on the first STATE_DOWNLOADING, removed on completion. A download first seen
     * while downloading, with no queued entry here, gets no started callback or event.
     */
    private val downloadStartedMap = mutableMapOf<String, Boolean>()

    /**
     * Attached as the custom data of every request built by addAssetToCache.
     */
    private val requestData = ByteArray(1024) 
    /**
     * Callbacks receive the download's uri string; failures carry an Error whose message holds the
     * download's stop reason.
     */
    interface PreCacheListener {
        fun onDownloadCompleted(assetUrl: String)
        fun onDownloadFailed(assetUrl: String, error: Error?)
        fun onDownloadStarted(assetUrl: String)
    }

    // Download listener to notify status changes
    private val downloadListener =
        object : DownloadManager.Listener {
            override fun onDownloadChanged(
                downloadManager: DownloadManager,
                download: Download,
                finalException: Exception?
            ) {
                val uri = download.request.uri.toString()
                when (download.state) {
                    Download.STATE_DOWNLOADING -> {
                        DefaultLogger.d("STATE","DOWNLOADING ---> uri:$uri, percentDownloaded: ${download.percentDownloaded}")
                        // Checked against false rather than null so the callbacks fire once per
                        // queue-then-download cycle; later progress updates see true and only log.
                        if(downloadStartedMap[uri] == false){
                            downloadStartedMap[uri] = true
                            listeners[uri]?.forEach { listenerRef ->
                                listenerRef.get()?.onDownloadStarted(uri)
                            }
                            globalListenerList.forEach { globalRef ->
                                globalRef.get()?.onDownloadStarted(uri)
                            }
                            logOnDownloadStarted(uri)
                        }
                    }
                    Download.STATE_COMPLETED -> {
                        DefaultLogger.d("STATE","COMPLETED ---> uri:$uri, percentDownloaded: ${download.percentDownloaded}")
                        // Clearing the entry means a re-queued download of the same uri starts a
                        // fresh started cycle.
                        downloadStartedMap.remove(uri)
                        listeners[uri]?.forEach { listenerRef ->
                            listenerRef.get()?.onDownloadCompleted(uri)
                        }
                        globalListenerList.forEach { globalRef ->
                            globalRef.get()?.onDownloadCompleted(uri)
                        }
                        logOnDownloadCompleted(uri)
                    }
                    // Each listener in both lists gets a new Error whose message is the stop
                    // reason, then one failure event is logged.
                    Download.STATE_FAILED -> {
                        val percentDownloaded = download.percentDownloaded
                        listeners[uri]?.forEach { listenerRef ->
                            listenerRef.get()?.onDownloadFailed(uri, Error("Stop Reason: ${download.stopReason}"))
                        }
                        globalListenerList.forEach { globalRef ->
                            globalRef.get()?.onDownloadFailed(uri, Error("Stop Reason: ${download.stopReason}"))
                        }
                        logOnDownloadFailed(uri)
                    }
                    Download.STATE_QUEUED -> {
                        DefaultLogger.d("STATE","QUEUING ---> uri:$uri, percentDownloaded: ${download.percentDownloaded}")
                        downloadStartedMap[uri] = false
                    }
                    else -> {}
                }
            }

            override fun onDownloadRemoved(
                downloadManager: DownloadManager,
                download: Download
            ) {
                val uri = download.request.uri.toString()
                // Dropping the list when the manager removes a download, for example after
                // cancelDownload, means later callbacks for that uri reach only global listeners.
                listeners.remove(uri)
            }
        }

    init {
        // Set up the cache directory
        cacheDir = File(CommonContext.context.filesDir, "obleno_downloads")
        // This provider is shared by the cache index and the download index built in
        // initDownloadManager. The evictor limit is 30 * 1024 * 1024 = 31,457,280 bytes; beyond
        // that the least recently used spans are evicted.
        val databaseProvider = ExoDatabaseProvider(CommonContext.context)
        // Create the cache
        cache = SimpleCache(
            cacheDir,
            LeastRecentlyUsedCacheEvictor(30L * 1024 * 1024), // 30MB max cache size
            databaseProvider
        )
        // Must follow the cacheDir and cache assignments: the action file upgrade reads from
        // cacheDir and the cache data source wraps cache.
        initDownloadManager(databaseProvider)
    }

    /**
     * Clears all listeners and releases the current manager through cleanup, then builds a new
     * manager with a fresh database provider over the same cache; listeners must be registered
     * again afterwards.
     */
    internal fun reinit(){
        cleanup()
        initDownloadManager(ExoDatabaseProvider(CommonContext.context))
    }

    // Initialize the download manager instance
    private fun initDownloadManager(databaseProvider: DatabaseProvider) {
        // Create the upstream data source factories
        val userAgent = Util.getUserAgent(CommonContext.context, "OblenoSDK-PreCache")
        // Network reads go through this HTTP factory, wrapped by DefaultDataSourceFactory so
        // non-HTTP uris such as local files can also be read.
        val httpDataSourceFactory = DefaultHttpDataSourceFactory(userAgent)
        val dataSourceFactory = DefaultDataSourceFactory(CommonContext.context, httpDataSourceFactory)

        // Handle action file upgrade if needed
        val downloadIndex = DefaultDownloadIndex(databaseProvider)
        // Legacy action files are imported into the index and deleted; entries from
        // tracked_actions are added as completed, entries from actions are not.
        upgradeActionFile("actions", downloadIndex, false)
        upgradeActionFile("tracked_actions", downloadIndex, true)

        // Initialize download manager
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(dataSourceFactory)

        // Downloads write into cache through cacheDataSourceFactory, and the download index
        // persists their state across restarts.
        downloadManager =
            DownloadManager(
                CommonContext.context,
                downloadIndex,
                DefaultDownloaderFactory(cacheDataSourceFactory, executor)
            )
        downloadManager?.addListener(downloadListener)
        // Ensure that the download manager is resumed if it was paused
        downloadManager?.maxParallelDownloads = 1
        // With maxParallelDownloads set to 1 just above, queued assets download one after another;
        // resuming clears a paused state so queued requests can start.
        if (downloadManager?.downloadsPaused == true) {
            downloadManager?.resumeDownloads()
        }
    }

    /**
     * Builds the start event. Default analytics params go in first, then assetUrl, which overrides
     * any same-named default. mimeType is added only when the lookup returns a value without
     * throwing. If CommonContext.analytics is null, no event is sent.
     */
    private fun logOnDownloadStarted(mediaUrl: String){
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams())
        params["assetUrl"] = mediaUrl
        try {
            val uri = Uri.parse(mediaUrl)
            val mimeType = Utils.getMimeType(CommonContext.context, uri)
            if (mimeType != null) {
                params["mimeType"] = mimeType
            }
        } catch (error: Exception) {
            // The mime type is optional; lookup failures are ignored
        }
        val event = AnalyticsEvent(
            "ad-asset-start-download",
            "PRE-CACHE",
            AnalyticsCollector.Level.INFO,
            params
        )
        CommonContext.analytics?.log(event)
    }

    /**
     * Same parameter building as logOnDownloadStarted, sent as an INFO ready event once a download
     * completes.
     */
    private fun logOnDownloadCompleted(mediaUrl: String){
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams())
        params["assetUrl"] = mediaUrl
        try {
            val uri = Uri.parse(mediaUrl)
            val mimeType = Utils.getMimeType(CommonContext.context, uri)
            if (mimeType != null) {
                params["mimeType"] = mimeType
            }
        } catch (error: Exception) {
            // The mime type is optional; lookup failures are ignored
        }
        val event = AnalyticsEvent(
            "ad-asset-ready",
            "PRE-CACHE",
            AnalyticsCollector.Level.INFO,
            params
        )
        CommonContext.analytics?.log(event)
    }


    /**
     * Like the other log helpers, but adds the pre-cache failure error code as a string and logs
     * at ERROR level.
     */
    private fun logOnDownloadFailed(mediaUrl: String){
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams())
        params["assetUrl"] = mediaUrl
        params["error"] = SDKError.SDKErrorCode.PRE_CACHE_DOWNLOAD_FAILED.rawValue.toString()
        try {
            val uri = Uri.parse(mediaUrl)
            val mimeType = Utils.getMimeType(CommonContext.context, uri)
            if (mimeType != null) {
                params["mimeType"] = mimeType
            }
        } catch (error: Exception) {
            // The mime type is optional; lookup failures are ignored
        }
        val event = AnalyticsEvent(
            "ad-asset-download-error",
            "PRE-CACHE",
            AnalyticsCollector.Level.ERROR,
            params
        )
        CommonContext.analytics?.log(event)
    }

    /**
     * Clear all listeners, the download state map and the download manager reference
     */
    fun cleanup() {
        // Listener lists are cleared before the manager is released, and the cache is left open so
        // reinit can reuse it.
        listeners.clear()
        globalListenerList.clear()
        downloadManager?.removeListener(downloadListener)
        downloadManager?.release()
        downloadManager = null
        downloadStartedMap.clear()
    }

    /**
     * Get a CacheDataSource Factory configured with our cache
     * This can be used to provide data sources that use the same cache as PreCacheManager
     */
    fun getCacheDataSourceFactory(upstreamFactory: DefaultHttpDataSourceFactory): CacheDataSourceFactory {
        // FLAG_BLOCK_ON_CACHE makes a read wait, instead of falling back to upstream, while
        // another writer such as an active pre-cache download holds the cache lock for that key.
        // Cached spans are read through the file data source factory.
        return CacheDataSourceFactory(
            cache, // Use the same cache
            upstreamFactory,
            i_2(), // Cache read data source factory
            null, // No write sink: data read through this factory is not written to the cache
            CacheDataSource.FLAG_BLOCK_ON_CACHE,
            null
        )
    }



    /**
     * The listener is registered before the request is added, so it is present for the first state
     * change. The request id and uri both come from assetUri, so adding the same asset again
     * targets the same download entry.
     */
    fun addAssetToCache(
        assetUri: String,
        listener: PreCacheListener? = null
    ) {
        listener?.let {
            if (listeners[assetUri] == null) {
                listeners[assetUri] = CopyOnWriteArrayList()
            }
            listeners[assetUri]?.add(WeakReference(it))
        }
        // Create a download request and add it to the download manager
        val downloadRequest =
            DownloadRequest
                .Builder(assetUri, Uri.parse(assetUri))
                .setData(requestData)
                .build()
        downloadManager?.addDownload(downloadRequest)
    }

    /**
     * Iterates a snapshot of the CopyOnWriteArrayList and removes matches from the list itself,
     * because the snapshot iterator does not support remove(). Every weak reference pointing at
     * listener is removed; an unknown uri does nothing.
     */
    fun removeListener(assertUri: String, listener: PreCacheListener){
        // Remove the listener from the map
        val listenerSet = listeners[assertUri]
        val listenerIterator = listenerSet?.iterator()
        listenerIterator?.let {it ->
            while (it.hasNext()) {
                val weak = it.next()
                if (weak.get() == listener) {
                    listenerSet?.remove(weak)
                }
            }
        }
    }

    /**
     * Dead references are pruned first, then the listener is added only if not already present, so
     * repeated calls register it once.
     */
    fun addGlobalListener(listener: PreCacheListener) {
        // Remove any dead references before adding a new one
        pruneGlobalListeners()
        if (globalListenerList.none { weakRef -> weakRef.get() == listener }) {
            globalListenerList.add(WeakReference(listener))
        }
    }

    fun removeGlobalListener(listener: PreCacheListener) {
        // Remove the listener from the global listeners
        pruneGlobalListeners()
        // forEach walks a snapshot, so removing from the list inside the loop does not disturb the
        // iteration.
        globalListenerList.forEach { weak ->
            if (weak.get() == listener) {
                globalListenerList.remove(weak)
            }
        }
    }

    /**
     * Drops weak references whose listener has been collected; called by both global add and
     * remove.
     */
    private fun pruneGlobalListeners() {
        globalListenerList.forEach { weak ->
            if (weak.get() == null) {
                globalListenerList.remove(weak)
            }
        }
    }

    /**
     * Removes cached data stored under the asset string as key and empties its listener list; the
     * emptied list stays in the map.
     */
    fun removeAssetFromCache(assetUri: String) {
        // Remove the asset from the cache
        cache.removeResource(assetUri)
        // Clear the listeners for this asset
        listeners[assetUri]?.clear()
    }

    /**
     * Only downloads under 100 percent are removed, so a finished asset stays in the index and
     * cache. Example: at 42.5 percent the download is removed; at 100 it is kept. An unknown
     * length reports C.PERCENTAGE_UNSET (-1), which is below 100, so it is removed too. Removal
     * triggers onDownloadRemoved, which drops the asset's listeners.
     */
    fun cancelDownload(assetUri: String){
        // Cancel the download request for the given asset URI
        for (download in downloadManager?.currentDownloads ?: emptyList()) {
            val request = download.request
            if (request.uri.toString() == assetUri) {
                val percentDownloaded = download.percentDownloaded
                if (percentDownloaded < 100f) {
                    downloadManager?.removeDownload(assetUri)
                }
            }
        }
    }

    fun cancelAllDownloads() {
        // Cancel all ongoing downloads in the download manager
        for (download in downloadManager?.currentDownloads ?: emptyList()) {
            // Request ids here are the asset strings set in addAssetToCache, so cancelDownload can
            // match the id against the request uri string; its percent check keeps completed
            // downloads.
            val downloadId = download.request.id
            cancelDownload(downloadId)
        }
    }

    /**
     * Handle the action file upgrade and delete if necessary.
     */
    private fun upgradeActionFile(
        fileName: String,
        downloadIndex: DefaultDownloadIndex,
        addNewDownloadsAsCompleted: Boolean
    ) {
        // An IOException is logged and swallowed, so a bad action file does not stop the download
        // manager from being built. deleteOnFailure is true, so the file is removed even when the
        // upgrade fails; a missing file does nothing.
        try {
            ActionFileUpgradeUtil
                .upgradeAndDelete(
                    File(cacheDir, fileName),
                    null,
                    downloadIndex,
                    true,
                    addNewDownloadsAsCompleted
                )
        } catch (e: IOException) {
            Log.e("CacheManager", "Failed to upgrade action file: $fileName", e)
        }
    }

}
