package app.serial2;

import java.io.IOException;

import org.nustaq.serialization.k_2;

/**
 * A serializer for chosen classes: writeObject emits an object, instantiate and readObject rebuild
 * it, and willHandleClass reports the classes it accepts.
 */
public interface CustomSerializer extends k_2 {
    boolean alwaysCopy();

    boolean writeTupleEnd();

    void writeObject(org.nustaq.serialization.j_2 out, Object toWrite,
                     org.nustaq.serialization.b_2 serializationInfo,
                     org.nustaq.serialization.b_2.c_2 referencedObject,
                     int streamPosition) throws IOException;

    /**
     * Both read methods may throw any Exception, while writing throws only IOException.
     */
    Object instantiate(Class objectClass,
                                org.nustaq.serialization.i_2 in,
                                org.nustaq.serialization.b_2 serializationInfo,
                                org.nustaq.serialization.b_2.c_2 referencedObject,
                                int streamPositioin) throws Exception;

    void readObject(org.nustaq.serialization.i_2 in, Object toRead,
                             org.nustaq.serialization.b_2 serializationInfo,
                             org.nustaq.serialization.b_2.c_2 referencedObject) throws Exception;

    boolean willHandleClass(Class cl);
}
