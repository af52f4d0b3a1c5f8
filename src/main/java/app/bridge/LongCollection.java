package app.bridge;

import java.util.List;

/** A list of a message that can be frozen and copied with room for more entries. */
public interface LongCollection<E> extends List<E> {
    void makeImmutable();

    boolean isMutable();

    LongCollection<E> mutableCopyWithCapacity(int capacity);
}
