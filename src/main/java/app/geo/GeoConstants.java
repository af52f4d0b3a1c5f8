package app.geo;

/**
 * Constants and utility methods for geo-related computations.
 */
public class GeoConstants {
    
    // Equal-area cylindrical northing for a latitude in degrees, standard parallel at 30 degrees.
    public double latitudeScale(double e) {
        // Northing grows with sine and is bounded by the inverse radius, so 90 degrees gives about
        // 7.36e6 and 0 gives 0.
        return Math.sin(Math.toRadians(e)) * INVERSE_COS_RADIUS;
    }
    
    // Equal-area cylindrical easting for a longitude in degrees, standard parallel at 30 degrees.
    public double arcLength(double angle) {
        return RADIUS_AT_30_DEGREES * Math.toRadians(angle);
    }
    
    /**
     * Scaling by cos 30 on easting and its inverse on northing keeps areas equal while removing
     * distortion at 30 degrees.
     */
    public static final double COS_30_DEGREES = Math.cos(Math.PI / 6.0);
    public static final double RADIUS_AT_30_DEGREES = COS_30_DEGREES * 6371228.0;
    public static final double INVERSE_COS_RADIUS = 6371228.0 / COS_30_DEGREES;
}
