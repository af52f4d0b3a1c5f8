package app.serial2;

import org.nustaq.serialization.k_2;

public interface SerializerProvider {

    /**
     * Maps a class to the serializer used for its instances.
     */
    k_2 getSerializer(Class cl);
}
