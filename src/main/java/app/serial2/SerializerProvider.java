/*
 * Looks up the FST serializer to use for a given class.
 */
package app.serial2;

import org.nustaq.serialization.FSTObjectSerializer;

public interface SerializerProvider {

    FSTObjectSerializer getSerializer(Class cl);
}
