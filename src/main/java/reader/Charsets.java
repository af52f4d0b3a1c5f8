package reader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset that LineReader reads: US-ASCII, in which every line end is a single byte.
 */
public final class Charsets {

    private Charsets() {
    }

    /**
     * Every US-ASCII character is one byte, so byte and char offsets match.
     */
    public static final Charset SUPPORTED_CHARSET = StandardCharsets.US_ASCII;
}
