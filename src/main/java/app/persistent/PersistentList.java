package app.persistent;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An immutable, singly-linked list.
 * @param <E> The elements of the list
 */
public final class PersistentList<E> implements Iterable<E>
{
    /**
     * Shared empty list. It is typed as Object, so using it as a list of another element type
     * needs an unchecked cast.
     */
    public static final PersistentList<Object> EMPTY = new PersistentList<>();
    public final E head;
    public final PersistentList<E> tail;
    public final int size;

    /**
     * Construct an empty list.
     */
    public PersistentList()
    {
        // The empty list is the end marker of every chain. Its tail is null, so code walking a
        // list must stop on size 0 rather than on a null tail.
        size = 0;
        head = null;
        tail = null;
    }

    /**
     * Construct a list, with overall size 1 + tail.size.
     * @param head The element of the node.
     * @param tail The list containing all elements after this one.
     */
    public PersistentList(final E head, final PersistentList<E> tail)
    {
        this.head = head;
        this.tail = tail;
        // Size is computed once at construction, so reading it is O(1). The tail must be non-null,
        // for example a tail of size 2 gives size 3.
        size = 1 + tail.size;
    }

    /**
     *
     * @param element The element that should be removed from the list. Note
     *                If the list contains the object multiple times, only the
     *                first instance will be removed.
     * @return A new PersistentList<E> without the element in, or this list if
     * the element is not contained.
     */
    public final PersistentList<E> remove(final Object element)
    {
        if (size == 0)
        {
            return this;
        }
        if (head.equals(element))
        {
            return tail;
        }

        // Only the nodes before the removed element are rebuilt, and the rest is shared. An
        // unchanged tail means the element was not found.
        final PersistentList<E> newTail = tail.remove(element);
        if (newTail == tail)
        {
            // The same reference is returned when nothing was removed, so a caller can detect "no
            // change" with ==.
            return this;
        }
        return new PersistentList<>(head, newTail);
    }

    /**
     * Remove the first occurrence of the element at the specified index and
     * return the new list.
     * @param index The index to remove, e.g. 0 removes the head, this.size
     *              - 1 removes the final element
     * @return A new PersistentList<E> without the first occurrence of the
     * element at position {@code index}.
     * @throws IndexOutOfBoundsException If index < 0 or size < index.
     */
    public PersistentList<E> removeAt(final int index)
    {
        if ((index < 0) || (index > size))
        {
            throw new IndexOutOfBoundsException();
        }
        try
        {
            // Removal is by value, so if an equal element appears before index, that earlier one
            // is removed instead.
            return remove(nodeAt(index).head);
        }
        catch (final NoSuchElementException exception)
        {
            throw new IndexOutOfBoundsException("Index: " + index);
        }
    }

    /**
     * @param index The index of the node to return.
     * @return The node at the specified index. i.e. index = 0 returns the head.
     * @throws IndexOutOfBoundsException If index < 0 or size < index.
     */
    public final PersistentList<E> nodeAt(final int index)
    {
        if ((index < 0) || (index > size))
        {
            throw new IndexOutOfBoundsException();
        }
        if (index == 0)
        {
            return this;
        }
        // Each step of the recursion uses one stack frame, so the depth equals index.
        return tail.nodeAt(index - 1);
    }

    @Override
    public Iterator<E> iterator()
    {
        // nodeAt(0) is this list itself, so iteration starts at the head.
        return new ListIterator<>(nodeAt(0));
    }

    /**
     * Iterates over the elements of a PersistentList from head to tail.
     * @param <E> The type of the list to iterate over
     */
    public static class ListIterator<E> implements Iterator<E>
    {
        public PersistentList<E> node;

        /**
         * @param node Represents the position in the list to iterate over - the
         *             iterator will start at the head of this list.
         */
        public ListIterator(final PersistentList<E> node)
        {
            this.node = node;
        }

        /**
         * @return True if the next index is defined.
         */
        @Override
        public boolean hasNext()
        {
            // Ends on the empty node, whose tail is null.
            return node.size > 0;
        }

        /**
         * @return The element at the current position, moving the position on
         * to the rest of the list.
         */
        @Override
        public E next()
        {
            final E answer = node.head;
            node = node.tail;
            return answer;
        }

        /**
         * Unsupported. Underlying list is immutable.
         */
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
}
