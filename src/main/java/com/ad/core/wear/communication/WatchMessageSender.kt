/*
 * Sends a message on a given path to connected wearable nodes through the Wearable API, doing all
 * work on the IO dispatcher. sendMessage first collects the IDs of the currently connected nodes,
 * then sends either to the requested node or to every node. getConnectedWearables returns that
 * same node list, or null if the lookup throws.
 */
package com.ad.core.wear.communication

import android.content.Context
import com.ad.core.utils.common.ParcelableUtils
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class WatchMessageSender(private val appContext: Context) {

    @JvmOverloads
    suspend fun sendMessage(path: String, nodeId: String? = null, parcelable: WearableMessage? = null): Unit =
        withContext(Dispatchers.IO) {
            val allNodes = mutableSetOf<String>()
            val nodeClient = Wearable.getNodeClient(appContext)
            val connectedNodes = nodeClient.connectedNodes
            // A null message is sent as an empty byte array rather than skipped.
            val bytes = parcelable?.let { ParcelableUtils.marshall(it) } ?: byteArrayOf()
            try {
                connectedNodes.await().forEach { node ->
                    allNodes.add(node.id)
                }

                if (allNodes.isNotEmpty()) {
                    // A null or unconnected nodeId falls back to sending to every connected node.
                    // Each send is awaited in turn, so an exception on one node skips the nodes
                    // after it.
                    if (nodeId != null && allNodes.contains(nodeId))
                        Wearable.getMessageClient(appContext).sendMessage(nodeId, path, bytes).await()
                    else allNodes.forEach { node ->
                        Wearable.getMessageClient(appContext).sendMessage(node, path, bytes).await()
                    }
                }
            } catch (exception: Exception) {
                // Sending is best effort; failures are ignored.
            }
        }

    suspend fun getConnectedWearables(): List<Node>? = withContext(Dispatchers.IO) {
        try {
            val nodeClient = Wearable.getNodeClient(appContext)
            nodeClient.connectedNodes.await()
        } catch (exception: Exception) {
            null
        }
    }
}
