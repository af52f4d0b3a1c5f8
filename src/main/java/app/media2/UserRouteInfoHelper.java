/*
 * Sets the description on a framework user route; the object passed in must be a
 * MediaRouter.UserRouteInfo.
 */
package app.media2;

import android.media.MediaRouter;

public final class UserRouteInfoHelper {

    public static void setDescription(Object routeInfo, CharSequence description) {
        ((MediaRouter.UserRouteInfo) routeInfo).setDescription(description);
    }
}
