/*
 * Extends the FST object serializer contract with the hooks a custom serializer supplies:
 * writeObject emits an object at a given stream position, instantiate builds the target object
 * from the input, and readObject reads into an existing object. willHandleClass reports which
 * classes the serializer accepts, while alwaysCopy and writeTupleEnd are boolean flags the
 * implementation sets.
 */
package app.serial2;

import java.io.IOException;

import org.nustaq.serialization.FSTObjectSerializer;

public interface CustomSerializer extends FSTObjectSerializer {
    boolean alwaysCopy();

    boolean writeTupleEnd();

    void writeObject(org.nustaq.serialization.FSTObjectOutput out, Object toWrite,
                     org.nustaq.serialization.FSTClazzInfo serializationInfo,
                     org.nustaq.serialization.FSTClazzInfo.FSTFieldInfo referencedObject,
                     int streamPosition) throws IOException;

    Object instantiate(Class objectClass,
                                org.nustaq.serialization.FSTObjectInput in,
                                org.nustaq.serialization.FSTClazzInfo serializationInfo,
                                org.nustaq.serialization.FSTClazzInfo.FSTFieldInfo referencedObject,
                                int streamPositioin) throws Exception;

    void readObject(org.nustaq.serialization.FSTObjectInput in, Object toRead,
                             org.nustaq.serialization.FSTClazzInfo serializationInfo,
                             org.nustaq.serialization.FSTClazzInfo.FSTFieldInfo referencedObject) throws Exception;

    boolean willHandleClass(Class cl);
}
