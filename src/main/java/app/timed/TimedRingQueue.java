package app.timed;

import java.util.Arrays;

import com.google.android.exoplayer2.util.Assertions;

/** Holds timestamped values in a ring buffer and allows polling them by timestamp. */
public final class TimedRingQueue<V> {

    /**
     * times and values are parallel arrays. Live entries start at head and run for size slots,
     * wrapping modulo the array length.
     */
    public    long[]        times;
    /** Holds the values, parallel to {@code times}. */
    public    V[]           values;
    public      int         head;
    public      int         size;

    public TimedRingQueue() {
        this(10);
    }

    public TimedRingQueue(final int initialCapacity) {
        times = new long[initialCapacity];
        values = (V[]) new Object[initialCapacity];
    }

    /**
     * This is not synchronized; callers must hold the monitor. When full, capacity doubles and
     * entries are unwrapped so the oldest lands at index 0. For example, with capacity 4 and head
     * 3, slot 3 goes to 0 and slots 0-2 go to 1-3.
     */
    public final void ensureCapacity() {
        final int capacity = values.length;
        if (size < capacity) {
            return;
        }
        int newCapacity = capacity * 2;
        long[] newTimes = new long[newCapacity];
        Object[] newValues = new Object[newCapacity];
        int startIndex = capacity - head;
        System.arraycopy(times, head, newTimes, 0, startIndex);
        System.arraycopy(values, head, newValues, 0, startIndex);
        if (head > 0) {
            System.arraycopy(times, 0, newTimes, startIndex, head);
            System.arraycopy(values, 0, newValues, startIndex, head);
        }
        times = newTimes;
        values = (V[]) newValues;
        head = 0;
    }

    public synchronized void add(final long timestamp, final V value) {
        if (size > 0) {
            int lastIndex = (head + size - 1) % values.length;
            // A timestamp not strictly after the newest one drops every entry, which keeps times
            // strictly increasing for pollUntil.
            if (timestamp <= times[lastIndex]) {
                clear();
            }
        }
        ensureCapacity();
        int tail = (head + size) % values.length;
        times[tail] = timestamp;
        values[tail] = value;
        size++;
    }

    public final V pollUntil(final long timestamp, final boolean inclusive) {
        long minAbsTimeDiff = Long.MAX_VALUE;
        V bestValue = null;
        while (size > 0) {
            long timeDiff = timestamp - times[head];
            // Every entry up to the chosen one is removed. In inclusive mode the loop stops at the
            // first later entry. Otherwise a later entry is taken if it is strictly closer. For
            // example, a target of 100 with entries 90 and 105 returns 105.
            if (timeDiff < 0 && (inclusive || -timeDiff >= minAbsTimeDiff)) {
                break;
            }
            bestValue = removeHead();
            minAbsTimeDiff = timeDiff;
        }
        return bestValue;
    }

    public final V removeHead() {
        Assertions.checkState(size > 0);
        V result = values[head];
        // The slot is cleared so the queue holds no reference to a removed value.
        values[head] = null;
        head = (head + 1) % values.length;
        size--;
        return result;
    }

    public synchronized void clear() {
        head = 0;
        size = 0;
        Arrays.fill(values, null);
    }

    /** Returns the value closest to the specified timestamp, or null if the queue is empty. */
    public synchronized V poll(final long timestamp) {
        return pollUntil(timestamp, /* inclusive= */ false);
    }

    /** Removes and returns the first value, or null if the queue is empty. */
    public synchronized V pollFirst() {
        return size == 0 ? null : removeHead();
    }

    /** Returns the last value with a timestamp lesser or equal to {@code timestamp}. */
    public synchronized V pollFloor(final long timestamp) {
        return pollUntil(timestamp, /* inclusive= */ true);
    }

    public synchronized int size() {
        return size;
    }


}
