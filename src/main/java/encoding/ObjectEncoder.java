/*
 * Encoder contract: return an object's encoding as a String, or write it to a Writer.
 */
package encoding;

import java.io.IOException;
import java.io.Writer;

public interface ObjectEncoder {
    String encode(Object obj);
    void encode(Object obj, Writer writer) throws IOException;
}
