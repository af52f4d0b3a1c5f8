/*
 * Computes the distance in metres between two coordinates with the haversine formula on a 6371 km
 * sphere, then folds in an altitude difference by Pythagoras.
 */
package app.geo2;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

public class DistanceCalculator {

    public static final String[] transportTypes = new String[] { "tube" };

    public double distanceBetween(LatLng point1, LatLng point2) {
        return distanceBetween(point1, point2, 0, 0);
    }

    public double distanceBetween(LatLng point1, LatLng point2, double altitude1, double altitude2) {
        double latDiff = Math.toRadians(point2.latitude - point1.latitude);
        double lonDiff = Math.toRadians(point2.longitude - point1.longitude);
        double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) + Math.cos(Math.toRadians(point1.latitude)) * Math.cos(Math.toRadians(point2.latitude))
                * Math.sin(lonDiff / 2) * Math.sin(lonDiff / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // Example: points one degree of latitude apart give c ≈ 0.017453 rad, so about 6371 ×
        // 0.017453 × 1000 ≈ 111,195 m.
        double distance = 6371 * c * 1000; // convert to meters

        double height = altitude1 - altitude2;
        // The ground distance and the altitude gap combine as a right triangle: 300 m apart with a
        // 400 m gap gives sqrt(300² + 400²) = 500 m.
        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }

}
