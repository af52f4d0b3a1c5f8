/*
 * Remembers failed routes until they connect again, and shouldPostpone reports whether a route is
 * still listed; each method locks on the instance.
 */
package net.soltezo

import okhttp3.Route

class FailedRouteRegistry {
    @JvmField
    val failedRoutes = mutableSetOf<Route>()

    @Synchronized
    fun connected(route: Route) {
        failedRoutes.remove(route)
    }

    @Synchronized
    fun failed(failedRoute: Route) {
        failedRoutes.add(failedRoute)
    }

    @Synchronized
    fun shouldPostpone(route: Route): Boolean {
        return failedRoutes.contains(route)
    }
}
