/*
 * Pairs a value with a time amount and the TimeUnit that amount is measured in, all in final
 * fields. The unit must be non-null at construction, while the value may be null. equals and
 * hashCode both cover all three fields, so equal instances hash alike and can be used as map keys.
 * time(TimeUnit) converts the stored amount on request without changing the instance.
 */
package rx.schedulers;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    public final T value;
    public final long time;
    public final TimeUnit unit;

    public Timed(T value, long time, TimeUnit timeUnit) {
        this.value = value;
        this.time = time;
        // Fails at once with a NullPointerException saying "unit is null", since hashCode and
        // time(TimeUnit) dereference unit.
        this.unit = io.reactivex.internal.functions.ObjectHelper.requireNonNull(timeUnit, "unit is null");
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof Timed)) {
            return false;
        }
        Timed<?> that2 = (Timed<?>) that;
        // ObjectHelper.equals treats two nulls as equal, so Timed(null, 5, SECONDS) equals another
        // Timed(null, 5, SECONDS).
        if (!io.reactivex.internal.functions.ObjectHelper.equals(this.value, that2.value) || this.time != that2.time || !io.reactivex.internal.functions.ObjectHelper.equals(this.unit, that2.unit)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        T t = this.value;
        int result = t != null ? t.hashCode() : 0;
        // Multiplier-31 combination: value hash 1 and time 0 give (1*31 + 0)*31 = 961, and the
        // unit's hash is then added.
        return this.unit.hashCode() + ((((result * 31) + ((int) (this.time ^ (this.time >>> 31)))) * 31));
    }

    public long time() {
        return this.time;
    }

    @Override
    public String toString() {
        return "Timed[time=" + this.time + ", unit=" + this.unit + ", value=" + this.value + "]";
    }

    public TimeUnit unit() {
        return this.unit;
    }

    public T value() {
        return this.value;
    }

    /**
     * TimeUnit.convert truncates toward zero and saturates on overflow: 1500 in MILLISECONDS asked
     * for in SECONDS returns 1.
     */
    public long time(TimeUnit timeUnit) {
        return timeUnit.convert(this.time, this.unit);
    }
}
