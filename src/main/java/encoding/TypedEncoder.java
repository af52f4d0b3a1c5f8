/*
 * Encoder callback whose encode takes both value and context as Object, so T is not enforced.
 */
package encoding;

import java.io.IOException;

public interface TypedEncoder<T> {
    void encode(Object obj, Object objectEncoderContext) throws IOException;
}
