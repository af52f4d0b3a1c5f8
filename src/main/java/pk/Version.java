/*
 * Holds a dotted numeric version string such as "1.2.10" and orders versions piece by piece as
 * integers. The constructor rejects null and anything but digit groups joined by single dots, so
 * compareTo can parse every piece. equals delegates to compareTo, and hashCode normalizes pieces
 * so equal versions hash alike.
 */
package pk;

public class Version implements Comparable<Version> {

    public String version;

    public final String get() {
        return this.version;
    }

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match keeps subclass instances from counting as equal to a Version.
        if (Version.class != obj.getClass())
            return false;
        return this.compareTo((Version) obj) == 0;
    }

    /**
     * Drops trailing all-zero pieces and leading zeros within pieces, so versions equal under
     * compareTo share a hash: "1.02.0" and "1.2" both hash the pieces "1" and "2".
     */
    @Override
    public int hashCode() {
        String pieces[] = this.get().split("\\.");
        int end = pieces.length;
        while (end > 0 && pieces[end - 1].matches("0+"))
            end--;
        int h = 1;
        for (int j = 0; j < end; j++)
            h = 31 * h + pieces[j].replaceFirst("^0+(?!$)", "").hashCode();
        return h;
    }

    /**
     * Missing trailing pieces count as 0, so "1.2" equals "1.2.0", and pieces compare as numbers,
     * so "1.10" is greater than "1.9"; a null argument sorts below this.
     */
    @Override
    public int compareTo(Version that) {
        if (that == null) {
            return 1;
        } else {
            String pieces1[] = this.get().split("\\.");
            String pieces2[] = that.get().split("\\.");
            int i = Math.max(pieces1.length, pieces2.length);
            int j = 0;
            do {
                int k = 0;
                if (j >= i) {
                    break;
                }
                int l = 0;
                if (j < pieces1.length) {
                    l = Integer.parseInt(pieces1[j]);
                }
                if (j < pieces2.length) {
                    k = Integer.parseInt(pieces2[j]);
                }
                if (l < k) {
                    return -1;
                }
                if (l > k) {
                    return 1;
                }
                j++;
            } while (true);
        }
        return 0;
    }
}
