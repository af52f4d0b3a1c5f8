package media.browser;

import app.util.IndexedHelpers;

/**
 * Maakt en ontleedt media-ID's.
 *
 */
public class MediaIds {

    /**
     * Media-ID van het root-element.
     */
    public final static String MEDIA_ID_ROOT = "__ROOT__";

    /**
     * De bladercategorie-media-ID bestaat uit een bovenliggende ID en een categorie-ID,
     * gescheiden door "/".

     @param parentId bovenliggende ID
     @param categoryId categorie-ID

     @return Categorie-ID is een combinatie van parentID en CategoryId

     @see #extractBrowseCategoryFromMediaID(String) voor het ontleden ervan
     */
    public static final String createBrowseCategoryMediaID(String parentId, String categoryId) {
        // Example: ("root", "rock") gives "root/rock".
        return IndexedHelpers.concatThree(parentId, "/", categoryId);
    }

    /**
     * Maakt trackMediaId: categorie-ID en muziek-ID, gescheiden door "/|".

     @param categoryID
     Categorie ID (zie {@link #createBrowseCategoryMediaID(String, String)})

     @param musicID
     ID van het nummer
     */
    public static final String createTrackMediaID(String categoryID, String musicID) {
        // Example: ("root/rock", "42") gives "root/rock/|42"; the "/" before "|" is what
        // extractBrowseCategoryFromMediaID trims.
        return IndexedHelpers.concatThree(categoryID, "/|", musicID);
    }

    /**
     * Ontleedt een media-ID.
     * @param mediaID track-ID of categorie-ID

     @return [mediaID, null] als de ID met "/" begint; bij precies twee delen rond "|" die delen,
     waarbij van het eerste deel het laatste "/" en wat erna komt is afgeknipt; anders de ID
     gesplitst op de eerste "/".
     *
     */
    public static final String[] extractBrowseCategoryFromMediaID(String mediaID) {
        int catIndex = mediaID.indexOf('/');
        String[] decoded;

        // A leading "/" returns the whole ID with a null second element and skips all other
        // parsing.
        if (catIndex == 0) {
            decoded = new String[] {mediaID, null};
            return decoded;
        }

        if (mediaID.indexOf('|') >= 0) {
            // split drops trailing empty strings, so "root/rock/|" yields one part and falls
            // through to the "/" split below.
            decoded = mediaID.split("\\|");
        } else {
            decoded = null;
        }

        if (decoded != null && decoded.length == 2) {
            if (decoded[0] != null && decoded[0].length() > 0) {
                // For "root/rock/|42" the first part "root/rock/" loses its trailing "/", giving
                // ["root/rock", "42"].
                int i = decoded[0].lastIndexOf("/");
                if (i != -1) {
                    // knip het laatste "/" en wat erna komt af
                    decoded[0] = decoded[0].substring(0, i);
                }
            }
            return decoded;
        }
        else {
            // Limit 2 keeps any further "/" in the second element; "root/rock" gives ["root",
            // "rock"], and an ID without "/" gives a one-element array.
            decoded = mediaID.split("/", 2);
            return decoded;
        }
    }

    /**
     * Extraheer de muziek ID van een mediaID.

     @param mediaID bevat muziek ID
     @return muziekID.
     */
    public static final String extractMusicIDFromMediaID(String mediaID) {
        String[] decoded = mediaID.split("\\|");
        if (decoded.length > 1) {
            // Takes the second-to-last "|" part; "a|b|c" gives "b".
            return decoded[decoded.length - 2];
        } else {
            return null;
        }

    }

    /**
     * Extraheer het muziektype van een mediaID.

     @param mediaID bevat muziektype.
     @return muziektype.
     */
    public static final String extractMusicTypeFromMediaID(String mediaID) {
        String[] decoded = mediaID.split("\\|");
        if (decoded.length > 1) {
            // Takes the last "|" part; "a|b|c" gives "c", and an ID without "|" gives null.
            return decoded[decoded.length - 1];
        } else {
            return null;
        }
    }
}
