package app.media;

/**
 * A dotted version such as "9.1.2", compared number by number; missing parts count as 0 and
 * non-numeric characters are ignored.
 */
public class Version implements Comparable<Version> {

    public final int[] parts;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        String[] split = version.trim().split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            // Non-digits are dropped, so "2-beta" gives 2 and "rc" gives 0.
            String digits = split[i].replaceAll("[^0-9]", "");
            // A part with more digits than an int holds throws NumberFormatException.
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so "9.1" equals "9.1.0".
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }
}
