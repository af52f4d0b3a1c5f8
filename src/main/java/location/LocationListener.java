/*
 * Single-method listener that is handed a Location.
 */
package location;

import android.location.Location;

import androidx.annotation.RecentlyNonNull;

public interface LocationListener {
    void onLocationChanged(@RecentlyNonNull Location location);
}
