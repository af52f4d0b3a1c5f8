/*
 * Yields 0, 1, 2 and so on without end, since hasNext is always true; each iterator() call
 * restarts at zero.
 */
package app.storage

class CountingSequence : Iterable<Int> {

    override fun iterator(): Iterator<Int> {
        return CounterIterator()
    }

    class CounterIterator : Iterator<Int> {

        var index = 0

        override fun hasNext(): Boolean = true

        override fun next(): Int {
            val ret = index
            index += 1
            return ret
        }
    }
}
