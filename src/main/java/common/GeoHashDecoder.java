package common;

import com.norrilor.serendipity.internal.modules.location.model.LatLng;

/**
 * Geohash encoding (base-32 cells, longitude and latitude bits interleaved) and the interval
 * step that decoding takes per bit.
 */
public class GeoHashDecoder {
    public static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    /**
     * Bit weights of one base-32 character, most significant first; five bits make a character.
     */
    public static final int[] BITS = {16, 8, 4, 2, 1};

    /** A computed geohash. */
    public static class Hash {
        private final String hash;

        Hash(String hash) {
            this.hash = hash;
        }

        public String toHash() { return hash; }

        public String getHashString() { return hash; }

        @Override
        public String toString() { return hash; }
    }

    /** Halves the interval towards the side that the bit of {@code cd} under {@code mask} names. */
    public static void refineInterval(double[] interval, int cd, int mask) {
        // A set bit keeps the upper half, a clear bit the lower half.
        if ((cd & mask) != 0) {
            interval[0] = (interval[0] + interval[1]) / 2.0;
        } else {
            interval[1] = (interval[0] + interval[1]) / 2.0;
        }
    }

    public static String encode(double latitude, double longitude, int precision) {
        double[] lat = {-90.0, 90.0};
        double[] lon = {-180.0, 180.0};
        // Precision 0 gives an empty string; a negative precision throws here.
        StringBuilder sb = new StringBuilder(precision);
        // Bits alternate starting with longitude, so the even-numbered bits refine longitude.
        boolean even = true;
        int bit = 0;
        int ch = 0;
        while (sb.length() < precision) {
            double[] interval = even ? lon : lat;
            double value = even ? longitude : latitude;
            double mid = (interval[0] + interval[1]) / 2.0;
            // A value exactly on the midpoint takes the upper half.
            if (value >= mid) {
                ch |= BITS[bit];
                interval[0] = mid;
            } else {
                interval[1] = mid;
            }
            even = !even;
            // The character is emitted after its fifth bit; for example, precision 5 takes 25
            // bits, 13 for longitude and 12 for latitude.
            if (bit < 4) {
                bit++;
            } else {
                sb.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return sb.toString();
    }

    public static Hash encode(LatLng latLng, int precision) {
        return new Hash(encode(latLng.latitude, latLng.longitude, precision));
    }

    public static Hash fromLatLng(LatLng latLng, int precision) {
        return encode(latLng, precision);
    }
}
