/*
 * Value encoder callback taking value and context as Object; T is not checked by the signature.
 */
package encoding;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(Object obj, Object objectEncoderContext) throws IOException;
}
